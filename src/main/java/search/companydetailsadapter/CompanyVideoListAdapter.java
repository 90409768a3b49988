/*
 * Adapter that fills each companyvideo_item row from a VideoListInfo, with its title and a WebView
 * that loads the video path. Rows are reused, and each WebView remembers the URL it last loaded so
 * scrolling does not reload it.
 */
package search.companydetailsadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.VideoListInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Company video rows: a WebView playing the video page and its title.
 */
public class CompanyVideoListAdapter extends MyBaseAdapter {
    private Context context;
    private List<VideoListInfo> list;

    public CompanyVideoListAdapter(Context context, List<VideoListInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // WebView setup runs only when a row is first inflated, and recycled rows keep it.
            // Setting a WebViewClient keeps page navigation inside the view, and JavaScript is
            // enabled for the page's player.
            convertView = LayoutInflater.from(context).inflate(R.layout.companyvideo_item, null);
            WebView webView = (WebView) convertView.findViewById(R.id.companyvideo_web);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
        }
        VideoListInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.companyvideo_title)).setText(info.getTitle());
        WebView webView = (WebView) convertView.findViewById(R.id.companyvideo_web);
        // Reloaded only when the row shows another video.
        if (!info.getVideoPath().equals(webView.getTag())) {
            webView.setTag(info.getVideoPath());
            webView.loadUrl(info.getVideoPath());
        }
        return convertView;
    }

}
