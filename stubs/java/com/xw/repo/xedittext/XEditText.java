// Stand-in for the XEditText library (com.xw.repo, no Maven artifact here): an EditText that groups
// its text by a pattern with a separator (e.g. 3-4-4 with spaces), can refuse emoji, and reports
// taps on its right-hand marker drawable.
package com.xw.repo.xedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

public class XEditText extends AppCompatEditText {
    private String separator = "";
    private int[] pattern;
    private boolean hasNoSeparator = true;
    private boolean disableEmoji;
    private boolean formatting;
    private OnXTextChangeListener xTextChangeListener;
    private OnMarkerClickListener markerClickListener;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting && xTextChangeListener != null) xTextChangeListener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && xTextChangeListener != null) xTextChangeListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String wanted = format(s.toString());
                if (!wanted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), wanted);
                    formatting = false;
                    setSelection(s.length());
                }
                if (xTextChangeListener != null) xTextChangeListener.afterTextChanged(s);
            }
        });
    }

    /** Emoji removed when refused, then grouped by the pattern when separators are on. */
    private String format(String text) {
        if (disableEmoji) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) b.append(c);
            }
            text = b.toString();
        }
        if (hasNoSeparator || pattern == null || separator.isEmpty()) return text;
        String raw = text.replace(separator, "");
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < pattern.length && pos < raw.length(); i++) {
            int end = Math.min(raw.length(), pos + pattern[i]);
            if (out.length() > 0) out.append(separator);
            out.append(raw, pos, end);
            pos = end;
        }
        out.append(raw.substring(pos));
        return out.toString();
    }

    public String getNonSeparatorText() {
        String text = getText() == null ? "" : getText().toString();
        return separator.isEmpty() ? text : text.replace(separator, "");
    }

    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setHasNoSeparator(boolean hasNoSeparator) {
        this.hasNoSeparator = hasNoSeparator;
    }

    public void setDisableEmoji(boolean disableEmoji) {
        this.disableEmoji = disableEmoji;
    }

    public void setPattern(int[] pattern) {
        this.pattern = pattern;
    }

    public void setSeparator(String separator) {
        this.separator = separator == null ? "" : separator;
    }

    public void setRightMarkerDrawableRes(int resId) {
        Drawable d = ContextCompat.getDrawable(getContext(), resId);
        Drawable[] ds = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(ds[0], ds[1], d, ds[3]);
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        xTextChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable marker = getCompoundDrawablesRelative()[2];
        if (marker != null && markerClickListener != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - marker.getBounds().width()) {
            markerClickListener.onMarkerClick(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnXTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface OnMarkerClickListener {
        void onMarkerClick(float x, float y);
    }
}
