package com.nordeza.gkwrong.cuotibensdk.ui.camera

// The in-app camera screen (CameraTackActivity) only names these types; the picture itself comes
// from the device's camera through TakePhotoActivity. Plain stand-ins, no camera engine.

/** A capture result: a photo or a video. */
class MediaCaptureBean {
    class Photo
    class Video
}

/** Drives the camera device. */
class CameraManager

/** The camera preview. */
class CameraView

/** The record button's progress ring. */
class CameraProgressBar

/** Plays back a recorded video. */
class MediaPlayerManager
