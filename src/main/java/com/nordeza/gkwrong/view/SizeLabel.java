/*
 * Html.fromHtml tag handler that gives text between size tags an absolute size; the dp value is
 * converted to pixels.
 */
package com.nordeza.gkwrong.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import com.nordeza.gkwrong.WEApplication;

import org.xml.sax.XMLReader;

/**
 * Html中支持自定义字体大小
 * Html.fromHtml(text, null, new SizeLabel(size));
 */
public class SizeLabel implements Html.TagHandler {

    private int size;
    /**
     * Each offset is the output length when its tag is handled. Only one start is kept at a time.
     */
    private int startIndex = 0;
    private int stopIndex = 0;

    public SizeLabel(int size) {
        this.size = size;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names are compared case-insensitively; every other tag is ignored.
        if (tag.toLowerCase().equals("size")) {
            if (opening) {
                startIndex = output.length();
            } else {
                stopIndex = output.length();
                output.setSpan(new AbsoluteSizeSpan(dip2px(size)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.0 gives 14 × 2 + 0.5 = 28.5, which truncates
     * to 28.
     */
    public static int dip2px(float dpValue) {
        final float scale = WEApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
