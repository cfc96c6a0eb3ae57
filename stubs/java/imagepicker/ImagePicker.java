// Stand-in for the "imagepicker" library (no published artifact): builder for the picker screen;
// the result Intent holds an ArrayList<MediaFile> (Serializable) in the extra "selectItems".
package imagepicker;

import android.app.Activity;
import android.content.Intent;

import imagepicker.activity.ImagePickerActivity;
import imagepicker.utils.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";
    private static final ImagePicker instance = new ImagePicker();

    String title;
    boolean showVideo;
    int maxCount = 1;
    ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showVideo(boolean show) {
        showVideo = show;
        return this;
    }

    /**
     * The loader is stored but the picker screen never reads it. The screen lists only file names,
     * while the library draws thumbnails through this loader.
     */
    public ImagePicker setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public ImagePicker setMaxPhotoCount(int count) {
        maxCount = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("MaxNumber", maxCount);
        intent.putExtra("title", title);
        intent.putExtra("showVideo", showVideo);
        activity.startActivityForResult(intent, requestCode);
    }
}
