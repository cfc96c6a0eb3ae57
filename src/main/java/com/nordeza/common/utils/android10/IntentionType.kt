/*
 * Lists the kinds of activity-result request a caller can name. ActivityResultFragment reads the
 * chosen entry from its companion field and acts only on StartActivityForResult,
 * TakePicturePreview and TakePicture. Every other entry launches nothing and never calls back.
 */
package com.nordeza.common.utils.android10

enum class IntentionType {
    StartActivityForResult, // 使用实现ActivityResultContracts.StartActivityForResult的内部Contract来开启就好了
    RequestMultiplePermissions, // 使用实现ActivityResultContracts.RequestMultiplePermissions的内部Contract来请求，接收一个String数组类型的运行时权限
    RequestPermission, // 使用实现ActivityResultContracts.RequestPermission的内部Contract来请求，接收一个String类型的运行时权限
    TakePicturePreview, // 使用实现ActivityResultContracts.TakePicturePreview的内部Contract，打开相机并将图片作为Bitmap返回
    TakePicture, // 使用实现ActivityResultContracts.TakePicture的内部Contract，打开相机并将全尺寸图像存入到给定的Uri当中
    TakeVideo, //  调起相机并拍摄，返回视频文件的缩略图
    PickContact, // 该Contract会直接从联系人应用当中获取返回数据
    GetContent, // 打开文件浏览器或者其他可以获取文件数据的界面，例如获取相册当中的图片，弹出文件选择器
    CreateDocument, // 弹出文件浏览器，用户选择一个文件位置储存文件
    OpenMultipleDocuments, // 打开系统文档选择器，选择多个文件，结果可以是多个文件的Uri数组
    OpenDocumentTree // 打开系统文档选择器，选择一个文件夹，返回Uri
}
