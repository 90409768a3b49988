/*
 * Shows an alert with the message and a single 确定 button; the button's null listener just
 * dismisses it.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;

public class ErrorDialog {

    public static void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
    }
}
