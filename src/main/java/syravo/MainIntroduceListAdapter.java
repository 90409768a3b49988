/*
 * Binds product listing rows to a list of MainIntroduceInfo items and lets a logged-in user
 * favorite or unfavorite a listing from its row. getView fills each row's text fields. It also
 * picks the favorite icon and click handler from the login flag and the item's isfollow value. The
 * two listener classes post the item id to the set or unset favorites endpoint. On a success code
 * they flip isfollow in the shared list and call notifyDataSetChanged, so the next getView pass
 * attaches the listener for the opposite action. Taps from a logged-out user open LoginActivity
 * instead.
 */
package syravo;

import android.content.Context;
import android.content.Intent;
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

import infos.MainIntroduceInfo;

import java.util.List;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtil;
import utils.DialogTool;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

public class MainIntroduceListAdapter extends MyBaseAdapter{
    private List<MainIntroduceInfo> list;
    private Context context;
    /**
     * Both listener classes write the tapped row's position here just before each request is sent.
     */
    private int currentPosition=0;//用于关注收藏点击时当前的position
    /**
     * The same list object passed to the superclass is kept here with its element type, and the
     * listeners change its items in place.
     */
    public MainIntroduceListAdapter(Context context, List list) {
        super(context,list);
        this.list=list;
        this.context=context;
    }
    /**
     * A fresh row and holder are inflated on every call and convertView is not used, so no text,
     * icon or listener carries over from a previous row.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=new ViewHolder();
        View view= LayoutInflater.from(context).inflate(R.layout.mainintroducelist_item,null);
         viewHolder.place_tv= (TextView) view.findViewById(R.id.mainintroduceitem_place);
         viewHolder.productname_tv= (TextView) view.findViewById(R.id.mainintroduceitem_productname);
         viewHolder.huifen_tv= (TextView) view.findViewById(R.id.mainintroduceitem_huifen);
         viewHolder.G_value_tv= (TextView) view.findViewById(R.id.mainintroduceitem_G_value);
         viewHolder.liufen_tv= (TextView) view.findViewById(R.id.mainintroduceitem_liufen);
         viewHolder.price_tv= (TextView) view.findViewById(R.id.mainintroduceitem_price);
         viewHolder.seller_tv= (TextView) view.findViewById(R.id.mainintroduceitem_seller);
         viewHolder.date_tv= (TextView) view.findViewById(R.id.mainintroduceitem_date);
         viewHolder.collection_img= (ImageView) view.findViewById(R.id.mainintroduceitem_collection);
        view.setTag(viewHolder);
        MainIntroduceInfo mainIntroduceInfo =list.get(position);
        viewHolder.place_tv.setText(mainIntroduceInfo.getPlace());
        viewHolder.productname_tv.setText(mainIntroduceInfo.getProduct_name());
        viewHolder.price_tv.setText(mainIntroduceInfo.getPrice());
        viewHolder.seller_tv.setText(mainIntroduceInfo.getSeller());
        // Reformats the stored timestamp from the pattern yyyy-MM-dd HH:mm:ss to month and day
        // only, so the row shows just MM-dd.
        viewHolder.date_tv.setText(DateUtil.formatDateStr(mainIntroduceInfo.getDate(),"yyyy-MM-dd HH:mm:ss","MM-dd"));
        // The three optional fields are set only when non-null. Because the row is freshly
        // inflated each time, a null value leaves the layout's default text rather than a value
        // from another item.
        if (mainIntroduceInfo.getHuifen()!=null){
            viewHolder.huifen_tv.setText(mainIntroduceInfo.getHuifen());
        }
        if (mainIntroduceInfo.getG_value()!=null){
            viewHolder.G_value_tv.setText(mainIntroduceInfo.getG_value());
        }
        if (mainIntroduceInfo.getLiufen()!=null){
            viewHolder.liufen_tv.setText(mainIntroduceInfo.getLiufen());
        }
        // Login state is read from Params on each bind. Only the flag value "1" counts as logged
        // in, and any other value takes the logged-out branch.
        if(Params.getLoginFlag(context).equals("1")){//如果当前已经登录
            // isfollow "0" means not yet favorited, so the row shows the collection_1 icon with
            // the set listener. Any other value, including "1", shows the collection icon with the
            // unset listener.
            if(mainIntroduceInfo.getIsfollow().equals("0")){
                viewHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
                viewHolder.collection_img.setOnClickListener(new collectListener(position,viewHolder.collection_img));
            }
            else {
                viewHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
                //取消关注监听
                viewHolder.collection_img.setOnClickListener(new discollectListener(position,viewHolder.collection_img));
            }
        }
        else{//没有登录
            // Logged-out rows always show the collection_1 icon, whatever isfollow holds, and a
            // tap opens LoginActivity instead of sending a request.
            viewHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
            viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent login_Intent=new Intent(context,LoginActivity.class);
                    context.startActivity(login_Intent);
                }
            });
        }
        return view;
    }
    /*
    收藏监听
     */
    class collectListener implements View.OnClickListener{
        private int position;
        private ImageView img;
        /**
         * Captures the row position and that row's icon at bind time. The position indexes into
         * list both when the request is built and again when the response arrives.
         */
        public collectListener(int position,ImageView currentimg) {
            this.position=position;
            img=currentimg;
        }

        /**
         * Shows a progress dialog, then posts Type (Params.COLLECTION_PRODUCT) and ObjectId (the
         * item's id) to the set endpoint, with the stored auth key in the Authorization header.
         * Each tap creates a new AsyncHttpClient.
         */
        @Override public void onClick(View v) {
            currentPosition=position;
            DialogTool.showDialog(context,"");
            RequestParams requestParams=new RequestParams();
            requestParams.put("Type", Params.COLLECTION_PRODUCT);
            requestParams.put("ObjectId",list.get(position).getId());
            AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
            String authkey= Params.getAuthKey(context);
            asyncHttpClient.addHeader("Authorization",authkey);
            asyncHttpClient.post("https://www.coalmarket.example/api/favorites/set", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is closed before parsing, so it is dismissed even when the body
                    // is not valid JSON and the catch below runs.
                    String result =new String(responseBody);
                    DialogTool.dissDialog();
                    Log.i("setcollection",result);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // optString yields an empty string for a missing key. A response without
                        // code is therefore treated as unsuccessful, and one without message
                        // toasts an empty string.
                        String code=jsonObject.optString("code");
                        String message=jsonObject.optString("message");
                        // Only code "1" updates state. The icon switches to collection, the item's
                        // isfollow becomes "1", and notifyDataSetChanged rebinds the list so this
                        // row gets a discollectListener on its next getView.
                        if(code.equals("1")){
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
                            list.get(position).setIsfollow("1");
                            notifyDataSetChanged();
                        }
                        // The server message is shown whether or not the code signalled success.
                        ToastTip.showToast(context,message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On a transport or HTTP failure only the dialog is closed, and the icon and
                // isfollow stay as they were.
                @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogTool.dissDialog();
                }
            });
        }
    }
    /*
    取消收藏监听
     */
    class discollectListener implements View.OnClickListener{
        private int position;
        private ImageView img;
        /**
         * Same shape as collectListener, but built for rows whose item is already favorited.
         */
        public discollectListener(int position,ImageView currentimg) {
            this.position=position;
            img=currentimg;
        }
        @Override
        public void onClick(View v) {
            currentPosition=position;
            DialogTool.showDialog(context,"");
            RequestParams requestParams=new RequestParams();
            requestParams.put("Type", Params.COLLECTION_PRODUCT);
            requestParams.put("ObjectId",list.get(position).getId());
            AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
            String authkey= Params.getAuthKey(context);
            asyncHttpClient.addHeader("Authorization",authkey);
            // Posts the same Type and ObjectId pair, this time to the unset endpoint.
            asyncHttpClient.post("https://www.coalmarket.example/api/favorites/unset", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result =new String(responseBody);
                    DialogTool.dissDialog();
                    Log.i("canclecollection",result);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String code=jsonObject.optString("code");
                        String message=jsonObject.optString("message");
                        // On code "1" this reverses the set case. The icon goes back to
                        // collection_1, isfollow becomes "0", and the rebind attaches a
                        // collectListener again.
                        if(code.equals("1")){
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
                            list.get(position).setIsfollow("0");
                            notifyDataSetChanged();
                        }
                        ToastTip.showToast(context,message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogTool.dissDialog();
                }
            });
        }
    }
    /**
     * Holds the views looked up in getView. It is attached as the row's tag, but each call still
     * builds a new one.
     */
    class ViewHolder{
        TextView place_tv,productname_tv,huifen_tv,G_value_tv,liufen_tv,price_tv,seller_tv,date_tv;
        ImageView collection_img;
    }
}
