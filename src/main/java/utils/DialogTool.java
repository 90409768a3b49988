/*
 * Holds one progress dialog; each show creates a new one, and dismissing closes only the most
 * recently shown dialog.
 */
package utils;

import android.content.Context;

import com.prirarex.panyun.R;

public class DialogTool {

    private static CustomProgressDialog dialog;

    public static void dissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    public static void showDialog(Context context, String message) {
        dialog = new CustomProgressDialog(context, message,
                R.anim.load_anim, R.style.CustomProgressDialog);
        dialog.show();
    }
}
