/*
 * Builds one CountDownTimer at construction, with max and interval given in seconds. start()
 * disables the button and runs the timer, onTick shows the seconds rounded up, and onFinish
 * restores the button. The listener field is read only when the timer finishes, so it may be set
 * before or after start().
 */
package utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the button and shows the seconds left; at the end puts back the default text,
 * enables the button and calls the listener.
 */
public class CountDownButtonHelper {

    private Button button;
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;

    public CountDownButtonHelper(final Button button, final String defaultText, int max, int interval) {
        this.button = button;
        countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 before dividing rounds up: 59001 ms shows "60秒", and 59000 ms shows
                // "59秒".
                button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(defaultText);
                button.setEnabled(true);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public interface OnFinishListener {
        void finish();
    }
}
