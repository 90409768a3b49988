/*
 * Registers the screen with the shared ExitAppliation instance and hands the URL extra to
 * LoadingImgUtil to fill a single ImageView.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirarex.panyun.R;

import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;

/**
 * Shows one bill image (extra URL) full screen; a tap closes it.
 */
public class PicturePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturepreview_layout);
        ExitAppliation.getInstance().addActivity(this);

        ImageView picture_img = (ImageView) findViewById(R.id.picturepreview_img);
        LoadingImgUtil.loadimgAnimateOption(getIntent().getStringExtra(Params.URL), picture_img);
        // The listener sits on the image view itself, so only taps that land on the image close
        // the screen and return to whichever activity started it.
        picture_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
