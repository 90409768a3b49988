/*
 * Binds news list rows: a title, a publish time, an optional preview image, a status icon chosen
 * from the item's video URL and intro, and a favorite toggle. getView reuses recycled rows through
 * the shared childHolder field and sets every view's visibility on each call. Tapping the favorite
 * icon posts the news id to the set or unset endpoint. On a success code the handler updates the
 * tapped icon and the item's isfollow, then notifyDataSetChanged rebinds the list so the row gets
 * the listener for the opposite action.
 */
package syravo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.NewsListInfo;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.LoadingImgUtil;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

public class NewsChildItemAdapter extends MyBaseAdapter {
    private Context context;
    private List<NewsListInfo> list;
    /**
     * Holds the holder of the row most recently bound in getView. It is reassigned on every call,
     * so it only ever reflects the current row.
     */
    ChildHolder childHolder = null;

    public NewsChildItemAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep the visibility set by earlier rows, so each branch below sets it.
        if (convertView == null) {
            // New rows are inflated, their views are looked up once, and the holder is stored as
            // the tag. Recycled rows take the holder back from that tag.
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.newslist_item, null);
            childHolder.newstitle_tv = (TextView) convertView.findViewById(R.id.newslist_title);
            childHolder.publishtime_tv = (TextView) convertView.findViewById(R.id.newslist_time);
            childHolder.pre_img = (ImageView) convertView.findViewById(R.id.newslist_img);
            childHolder.collection_img = (ImageView) convertView.findViewById(R.id.newslist_collection);
            childHolder.statue_img = (ImageView) convertView.findViewById(R.id.newslist_newsstateimg);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // Declared final so the click listeners below can read this item's id when they fire.
        final NewsListInfo newsListInfo = list.get(position);
        childHolder.newstitle_tv.setText(newsListInfo.getTitle());
        childHolder.publishtime_tv.setText(newsListInfo.getPublishtime());
        String prepath=newsListInfo.getPreviewpic();
        // A preview is shown only when the path is neither empty nor the literal string "null". In
        // that case the path is appended to the image host before loading. Otherwise the image is
        // GONE and takes no space. getPreviewpic must not return null, because equals is called on
        // it.
        if(!prepath.equals("")&&!prepath.equals("null")){
            childHolder.pre_img.setVisibility(View.VISIBLE);
            LoadingImgUtil.loadimgAnimateOption2("http://img.coalmarket.example"+prepath,childHolder.pre_img);
        }
        else{
            childHolder.pre_img.setVisibility(View.GONE);
        }
        String intro=newsListInfo.getIntro();
        String vidopath=newsListInfo.getVideourl();
        // A video URL takes priority and gives news_icon2. Failing that, a non-empty intro gives
        // news_icon1. With neither, the icon is INVISIBLE and keeps its space in the layout. For
        // example, an item with both a video URL and an intro shows news_icon2. Both checks use
        // the same empty-or-"null" test, and neither getter may return null.
        if(!vidopath.equals("")&&!vidopath.equals("null")){
            childHolder.statue_img.setVisibility(View.VISIBLE);
            childHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.news_icon2));
        }
        else if(!intro.equals("")&&!intro.equals("null")){
            childHolder.statue_img.setVisibility(View.VISIBLE);
            childHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.news_icon1));
        }
        else{
            childHolder.statue_img.setVisibility(View.INVISIBLE);
        }
        // isfollow "0" means not favorited, so the row shows collection_1 and attaches a tap that
        // sets the favorite.
        if(newsListInfo.getIsfollow().equals("0")){//没有被收藏过
            childHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
            childHolder.collection_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new client and posts Type (Params.COLLECTION_NEWS) and
                    // ObjectId to the set endpoint, with the stored auth key in the Authorization
                    // header.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("Type", Params.COLLECTION_NEWS);
                    requestParams.put("ObjectId", newsListInfo.getId());
                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                    String authkey = Params.getAuthKey(context);
                    asyncHttpClient.addHeader("Authorization", authkey);
                    asyncHttpClient.post("https://www.coalmarket.example/api/favorites/set", requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            DialogTool.dissDialog();
                            Log.i("setcollection", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");
                                // Only code "1" changes state. optString returns an empty string
                                // when code is missing, so such a response changes nothing. The
                                // server message is toasted whenever the body parses.
                                if (code.equals("1")) {
                                    // v is the tapped icon itself.
                                    ImageView imageView = (ImageView) v;
                                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
                                    // position is the parameter getView received for this row.
                                    // Updating isfollow here and then rebinding makes the next
                                    // getView attach the unset listener.
                                    list.get(position).setIsfollow("1");
                                    notifyDataSetChanged();

                                }
                                ToastTip.showToast(context, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed request changes nothing: the icon and isfollow stay as they
                        // were and no message is shown.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                }
            });

        }else{//取消收藏
            // Any isfollow other than "0" counts as favorited, so the row shows collection and
            // attaches a tap that unsets it.
            childHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
            childHolder.collection_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("Type", Params.COLLECTION_NEWS);
                    requestParams.put("ObjectId", newsListInfo.getId());
                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                    String authkey = Params.getAuthKey(context);
                    asyncHttpClient.addHeader("Authorization", authkey);
                    // Sends the same request as the set case, but to the unset endpoint.
                    asyncHttpClient.post("https://www.coalmarket.example/api/favorites/unset", requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            DialogTool.dissDialog();
                            Log.i("canclecollection", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");
                                // On code "1" the icon returns to collection_1 and isfollow to
                                // "0", so the rebind restores the set listener.
                                if (code.equals("1")) {
                                    ImageView imageView = (ImageView) v;
                                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
                                    list.get(position).setIsfollow("0");
                                    notifyDataSetChanged();
                                }
                                ToastTip.showToast(context, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                }
            });
        }
        return convertView;

    }


    /**
     * Views of one row, found once when the row is inflated and kept as the row's tag.
     */
    class ChildHolder {
        TextView newstitle_tv, publishtime_tv;
        ImageView pre_img, collection_img, statue_img;//图片

    }
}
