package com.nordeza.gkwrong.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: while running it reads "tickText(seconds)" and can't be tapped; at the
 * end it reads finishText and can be tapped.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView textView;
    private final String tickText;
    private final String finishText;

    public CountDownTimerUtils(TextView textView, String tickText, String finishText,
                               long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.tickText = tickText;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(tickText + "(" + (millisUntilFinished / 1000) + ")");
        textView.setTextColor(Color.parseColor("#BBBBBB"));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(finishText);
        textView.setTextColor(Color.parseColor("#FF5A4E"));
    }
}
