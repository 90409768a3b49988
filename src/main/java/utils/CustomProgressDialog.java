/*
 * Builds the dialog with the given theme, puts the message into customprogressdialog_layout's text
 * view and starts the animResId animation on its image in the constructor.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

/**
 * Loading dialog: a turning image and a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message, int animResId, int theme) {
        super(context, theme);
        setContentView(R.layout.customprogressdialog_layout);
        TextView message_tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
        message_tv.setText(message);
        ImageView loading_img = (ImageView) findViewById(R.id.loadingImageView);
        loading_img.startAnimation(AnimationUtils.loadAnimation(context, animResId));
    }
}
