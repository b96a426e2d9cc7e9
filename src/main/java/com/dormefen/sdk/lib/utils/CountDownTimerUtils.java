/*
 * Turns a TextView into a countdown button. While the timer runs, the view is disabled and shows
 * the remaining seconds with the leading characters highlighted. When the timer ends, it shows a
 * retry string and is enabled again.
 */
package com.dormefen.sdk.lib.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {

    private TextView mButton;
    /**
     * Set to true only by onFinish; cancelTimer also goes through onFinish, so it reads as
     * finished after a cancel too.
     */
    private boolean isFinish = false;

    /**
     * @param millisInFuture 总时间
     * @param countDownInterval 递减的时候
     */
    public CountDownTimerUtils(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        isFinish = false;
        mButton.setEnabled(false);
        // Whole seconds are truncated, e.g. 59 900 ms shows as 59秒.
        mButton.setText(millisUntilFinished / 1000 + "秒");
        SpannableString spannableString = new SpannableString(mButton.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1ca2ff"));
        // 将start到end范围内的文字改为高亮颜色
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mButton.setText(spannableString);
    }

    @Override
    public void onFinish() {
        isFinish = true;
        mButton.setText(
                mButton.getContext().getString(ResourceUtil.getStringId(mButton.getContext(), "dormefen_login_get_captcha_again")));
        mButton.setEnabled(true);
        mButton.setClickable(true);
    }

    public boolean isFinished() {

        return isFinish;
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called directly here to restore the
     * button text and state at once.
     */
    public void cancelTimer() {
        this.cancel();
        this.onFinish();
    }
}
