// Stand-in for the com.vincent.filepicker library (no Maven artifact here): picks files whose
// endings are in the "Suffix" extra (String[], any file when none); returns them as an
// ArrayList<BaseFile> in the extra "ResultPickFILE".
package com.vincent.filepicker.activity;

import android.content.Intent;

import com.vincent.filepicker.R;
import com.vincent.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NormalFilePickActivity extends BasePickActivity {
    @Override
    protected List<String> endings() {
        List<String> endings = new ArrayList<>();
        String[] suffix = getIntent().getStringArrayExtra("Suffix");
        if (suffix != null) {
            for (String s : suffix) {
                String e = s.trim().toLowerCase(Locale.ROOT);
                if (e.startsWith(".")) e = e.substring(1);
                if (!e.isEmpty()) endings.add(e);
            }
        }
        return endings;
    }

    @Override
    protected String title() {
        return getString(R.string.vw_filepicker_file_title);
    }

    @Override
    protected void pickDone(List<File> chosen) {
        ArrayList<BaseFile> result = new ArrayList<>();
        for (File f : chosen) result.add(new BaseFile(baseName(f), f.getPath(), f.length()));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", result));
    }
}
