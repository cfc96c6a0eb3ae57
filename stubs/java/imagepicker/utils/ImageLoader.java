// Stand-in for the "imagepicker" library (no published artifact): how the picker shows an image.
package imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
