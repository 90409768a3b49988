// Stand-in for ShareSDK's one-key share UI (not served by any registry): show() opens a dialog
// listing what would be shared (title, text, image, url); nothing is fetched or sent.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Empty here; ShareSDK's turns off client SSO when authorizing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        String message = "标题：" + title + "\n内容：" + text + "\n图片：" + imageUrl + "\n链接：" + url;
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .show();
    }
}
