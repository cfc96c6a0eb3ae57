// Stand-in for the "imagepicker" library (no published artifact): picks images (and videos when
// asked) with the shared simple picker; answers RESULT_OK with "selectItems".
package imagepicker.activity;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.vincent.filepicker.R;
import com.vincent.filepicker.activity.BasePickActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import imagepicker.ImagePicker;
import imagepicker.bean.MediaFile;

public class ImagePickerActivity extends BasePickActivity {
    @Override
    protected List<String> endings() {
        List<String> endings = new ArrayList<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        if (getIntent().getBooleanExtra("showVideo", false)) endings.addAll(Arrays.asList("mp4", "3gp", "mkv", "webm"));
        return endings;
    }

    @Override
    protected String title() {
        String title = getIntent().getStringExtra("title");
        return title != null ? title : getString(R.string.vw_filepicker_image_title);
    }

    @Override
    protected void pickDone(List<File> chosen) {
        ArrayList<MediaFile> result = new ArrayList<>();
        for (File f : chosen) {
            String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            result.add(new MediaFile(f.getPath(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)));
        }
        setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_SELECT_IMAGES, result));
    }
}
