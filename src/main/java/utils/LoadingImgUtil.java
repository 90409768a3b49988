package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL into an ImageView on a worker thread. The view's tag holds the last URL asked
 * for, so a recycled row only shows the image of its latest call. Failures leave the view as is.
 */
public class LoadingImgUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void loadimgAnimateOption(String url, ImageView imageView) {
        load(url, imageView);
    }

    public static void loadimgAnimateOption2(String url, ImageView imageView) {
        load(url, imageView);
    }

    private static void load(final String url, final ImageView imageView) {
        // The tag is set before the thread starts, so a later call on the same view overwrites it
        // and this result is dropped.
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream inputStream = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    connection.disconnect();
                    // decodeStream returns null for data it can't decode; the view then keeps its
                    // current image.
                    if (bitmap == null) {
                        return;
                    }
                    // Views may only be touched on the main thread, hence the post through the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked at display time, on the main thread: if the view was asked
                            // for another URL meanwhile, this bitmap is skipped.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
