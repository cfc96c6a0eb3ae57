// Stand-in for the com.vincent.filepicker library (no Maven artifact here): picks images; returns
// them as an ArrayList<BaseFile> in the extra "ResultPickImage". The camera tile ("IsNeedCamera")
// is not offered.
package com.vincent.filepicker.activity;

import android.content.Intent;

import com.vincent.filepicker.R;
import com.vincent.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickActivity extends BasePickActivity {
    @Override
    protected List<String> endings() {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    @Override
    protected String title() {
        return getString(R.string.vw_filepicker_image_title);
    }

    @Override
    protected void pickDone(List<File> chosen) {
        ArrayList<BaseFile> result = new ArrayList<>();
        for (File f : chosen) result.add(new BaseFile(baseName(f), f.getPath(), f.length()));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickImage", result));
    }
}
