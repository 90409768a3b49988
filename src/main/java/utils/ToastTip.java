/*
 * Shows a short-duration toast with the given message in the given context.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTip {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
