/*
 * Uploads a picked file to Qiniu storage and reports the outcome over EventBus instead of through
 * return values. getToken first asks MainVM for an upload token, and only a non-empty token starts
 * qiniuUpload. qiniuUpload builds an UploadManager and stores the file under a key made from the
 * bucket prefix, uid, current time and the file's extension, posting progress events while it
 * sends. On completion it posts a post_ihash event carrying a FileInfoBean that points at the
 * bucket domain. It posts an ierror event with a retry message when the token request fails, the
 * response is not OK, no key is available, or an exception occurs.
 */
package com.nordeza.gkwrong.utils;

import com.nordeza.gkwrong.Constants;
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack;
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM;
import com.nordeza.gkwrong.pojo.EventCenter;
import com.nordeza.gkwrong.pojo.FileInfoBean;
import com.nordeza.gkwrong.record.VoiceToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.vincent.filepicker.filter.entity.BaseFile;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RequestFileQINiu {

  public void getToken(BaseFile file, String uid) {
    MainVM.INSTANCE.getTikuQiNiuToken(new DesCallBack<VoiceToken>() {
      @Override public void success(VoiceToken voiceToken) {
        // A null or empty token ends here without posting any event, so listeners see neither
        // progress nor an error.
        if (voiceToken.token != null && !voiceToken.token.isEmpty()) {
          RequestFileQINiu.this.token = voiceToken.token;
          qiniuUpload(file, RequestFileQINiu.this.token, uid);
        }
      }

      @Override public void failed(Throwable exception) {
        EventBus.getDefault()
            .post(new EventCenter<>("ierror", "很遗憾，上传失败，请重试"));
      }
    });
  }

  /** The extension of the file's name with its dot, as ".pdf" for "/x.y/plan.pdf", or "" if it has none. */
  public static String suffix(String path) {
    int dot = path.lastIndexOf('.');
    // With no dot, lastIndexOf gives -1, which never exceeds the slash index (itself at least -1):
    // "/dir/name" has dot -1 and slash 4, so it yields "".
    return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
  }

  String token;

  public int i = 0;

  private void qiniuUpload(final BaseFile file, String token, String uid) {

    Configuration config = new Configuration.Builder()
        .chunkSize(256 * 1024)    //分片上传时，分片大小
        .connectTimeout(30)    //设置连接超时时长，单位秒
        .responseTimeout(60)    //设置服务端响应超时时间，单位秒
        .zone(FixedZone.zone0)    //设置空间的Zone
        .build();

    UploadManager uploadManager = new UploadManager(config);

    // The suffix is the file name's extension, so "/x.y/a.jpg" gives ".jpg" and a name with no
    // '.' gives "".
    String suffix = suffix(file.getPath());
    // Key example: prefix P, uid 42, time 5000 and file a.jpg give P42-5000.jpg. The millisecond
    // stamp keeps one user's uploads apart unless two start in the same millisecond.
    uploadManager.put(file.getPath(), Constants.Companion.getTIKUUPLOADBUCKET() + uid + "-" + System.currentTimeMillis() + suffix, token,
        new UpCompletionHandler() {

          @Override public void complete(String key, ResponseInfo info, JSONObject res) {
            LogUtil.e("ResponseInfo===" + GsonUtils.toJson(info));
            LogUtil.e("key===" + key);
            LogUtil.e("res===" + (res == null ? "" : res.toString()));
            try {
              // The server's JSON key is preferred and the callback's key argument is the
              // fallback. Either way the URL is the bucket domain, a slash, then that key.
              if (info.isOK()) {
                if (null != res && res.has("key")) {
                  FileInfoBean bean = new FileInfoBean();
                  bean.setFilename(file.getName());
                  String keyname = res.getString("key");
                  bean.setFileurl(Constants.Companion.getTIKUBUCKETDOMAIN() + "/" + keyname);
                  LogUtil.e("voicefilename===" + Constants.Companion.getTIKUBUCKETDOMAIN() + "/" + keyname);
                  bean.setFilesize(file.getSize());
                  EventBus.getDefault().post(new EventCenter<>("post_ihash", bean));
                  return;
                } else if (key != null) {
                  FileInfoBean bean = new FileInfoBean();
                  bean.setFilename(file.getName());
                  bean.setFileurl(Constants.Companion.getTIKUBUCKETDOMAIN() + "/" + key);
                  LogUtil.e("voicefilename===" + Constants.Companion.getTIKUBUCKETDOMAIN() + "/" + key);
                  bean.setFilesize(file.getSize());
                  EventBus.getDefault().post(new EventCenter<>("post_ihash", bean));
                } else {
                  EventBus.getDefault()
                      .post(new EventCenter<>("ierror", "很遗憾，上传失败，请重试"));
                }
              } else {
                EventBus.getDefault().post(new EventCenter<>("ierror", "很遗憾，上传失败，请重试"));
              }
            } catch (Exception e) {
              e.printStackTrace();
              EventBus.getDefault().post(new EventCenter<>("ierror", "很遗憾，上传失败，请重试"));
            }
          }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
          @Override public void progress(String key, double percent) {
            // The percent is written into the shared BaseFile before posting, so subscribers read
            // progress from the file object itself.
            file.setPercent(percent);
            EventBus.getDefault().post(new EventCenter<>("progress_tiku", file));
          }
        }, null));
  }
}
