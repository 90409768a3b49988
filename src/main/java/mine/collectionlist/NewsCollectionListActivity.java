/*
 * Shows the signed-in user's saved news items, fetched page by page and grouped under pinned date
 * headers in an expandable list. Each response from the favorites list endpoint is parsed into
 * NewsListInfo items and merged into child_map by the first ten characters of the publish time.
 * newsList is then rebuilt from child_map, and new dates are appended to date_List. The adapter,
 * the pinned-header callbacks and the removal paths all index these two lists in step, so group i
 * of date_List must always be group i of newsList. Items leave the list in two ways: through an
 * unset request sent from the row's collection icon, or through an "iscollection" broadcast that
 * refers to the last clicked row.
 */
package mine.collectionlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.NewsDetailsActivity;
import com.prirarex.panyun.R;

import infos.NewsListInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mine.MyCollectionListActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

import views.PinnedHeaderExpandableListView;

/**
 * 资讯列表
 */
public class NewsCollectionListActivity extends Activity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    /**
     * Request tag passed to getAsync, so that onSuccess can tell this list request apart in its
     * switch.
     */
    private final int LIST_WHAT = 0x00;
    private TextView title_tv;
    private ImageButton back_btn;
    private RelativeLayout noneLayout;
    private PinnedHeaderExpandableListView expandableListView;
    private PullToRefreshLayout pullToRefreshLayout;
    private MyexpandableListAdapter myexpandableListAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private MessageReceiver mMessageReceiver;

    /**
     * Invariant: date_List.get(i) is the date key whose items sit in newsList.get(i); every
     * removal below drops the same index from both lists.
     */
    private ArrayList<String> date_List = new ArrayList<String>();  // 组列表，装的是日期
    private ArrayList<List<NewsListInfo>> newsList = new ArrayList<List<NewsListInfo>>();    // 装的是每组的内容列表

    Map<String,List<NewsListInfo>> child_map = new LinkedHashMap<String,List<NewsListInfo>>();  // 这个是将数据按时间组装成map

    /**
     * One-based page number sent as PageIndex; onLoadMore raises it before each request and
     * onError lowers it again, so a failed page is asked for again on the next pull.
     */
    private int page = 1;
    private int page_num = 10;

    /**
     * Page count reported by the last successful response; onLoadMore stops requesting once page
     * goes past it.
     */
    private int totalPage;

    /**
     * Position of the most recently clicked child, recorded in onChildClick and used by
     * MessageReceiver to find the row to drop.
     */
    private int gruop_position = 0;
    private int child_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newslist_layout);
        ExitAppliation.getInstance().addActivity(this);

        // The loading dialog stays up until the first response arrives, where onSuccess or onError
        // dismisses it.
        DialogTool.showDialog(this,"");

        initView();

        // The request is asynchronous, and its callback uses myexpandableListAdapter, so the
        // adapter must be assigned before the response is delivered.
        getData();

        registerMessageReceiver();

        // The adapter receives the same date_List and newsList objects that onSuccess fills, so
        // notifyDataSetChanged alone is enough to show new data.
        myexpandableListAdapter = new MyexpandableListAdapter(this,date_List,newsList);
        expandableListView.setAdapter(myexpandableListAdapter);


    }

    /**
     * Listens for the "iscollection" action sent from elsewhere in the app.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts, where it lets this receiver run ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("iscollection");
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Handles the collection state broadcast: the extra value "0" means the item was uncollected,
     * and any other value leaves the list unchanged.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("iscollection".equals(intent.getAction())) {

                String iscollection = intent.getStringExtra(Params.ISCOLLECTION);

                if("0".equals(iscollection)){

                    // Drops the row at the positions stored by the last child click, which assumes
                    // the broadcast concerns that same item.
                    newsList.get(gruop_position).remove(child_position);

                    // An empty group is removed from newsList, child_map and date_List together,
                    // which keeps the group indexes aligned; child_map is keyed by date, so the
                    // date is read before date_List loses it.
                    if(newsList.get(gruop_position).size() == 0){
                        newsList.remove(gruop_position);
                        child_map.remove(date_List.get(gruop_position));
                        date_List.remove(gruop_position);
                    }

                    myexpandableListAdapter.notifyDataSetChanged();
                }


            }
        }
    }

    /**
     * Looks up the views and attaches the listeners; it must run before getData, because the
     * response handler uses pullToRefreshLayout and expandableListView.
     */
    private void initView() {

        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        noneLayout = (RelativeLayout) findViewById(R.id.collectionlist_nonelayout);
        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.newslist_expandablelistview);   // 实现前提需下拉刷新用这个
        // Passing null removes the default expand arrow drawn beside each group.
        expandableListView.setGroupIndicator(null);  // 去掉默认箭头

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.newslist_pulllayout);
        // Only pull-up is used, to load the next page; pull-down refresh is turned off, and
        // onRefresh does nothing.
        pullToRefreshLayout.setPullDownEnable(false);  // 设置下拉关闭
        pullToRefreshLayout.setOnPullListener(onPullListener);

        title_tv.setText(getString(R.string.my_collection));
        back_btn.setOnClickListener(onClickListener);

        expandableListView.setOnChildClickListener(onChildClickListener);
    }

    /**
     * The title-bar back button opens MyCollectionListActivity and then finishes this screen, the
     * same as onBackPressed.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent back_Intent = new Intent(NewsCollectionListActivity.this, MyCollectionListActivity.class);
            startActivity(back_Intent);
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Requests one page of news favorites for the current user, using the current values of page
     * and page_num; the reply arrives in asyncInterface with the tag LIST_WHAT.
     */
    private void getData(){

        RequestParams requestParams = new RequestParams();
        requestParams.put("UserId", Params.getUserId(this));
        requestParams.put("Type", Params.COLLECTION_NEWS);
        requestParams.put("PageIndex",page);
        requestParams.put("PageSize",page_num);
        AsyncHttpUtils.getInstence().getAsync(this, LIST_WHAT, "https://www.newsportal.example/api/favorites/list", requestParams, asyncInterface);

    }

    /**
     * Receives the result of every getData call; the switch only handles the LIST_WHAT tag.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what){
                case LIST_WHAT:
                    // The dialog is dismissed and the load-more footer is closed before parsing,
                    // so both end even when parsing later fails.
                    DialogTool.dissDialog();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // A code other than "1", or a missing entity, shows the empty layout and
                        // turns off pull-up.
                        if(code.equals("1") && entityObject != null){

                                List<NewsListInfo> newsListInfos = new ArrayList<NewsListInfo>();

                                String totalpages = entityObject.optString("totalpages");

                                // totalpages must parse as a decimal integer, because
                                // Integer.valueOf throws on any other text.
                                totalPage = Integer.valueOf(totalpages);

                                // When items is absent, the lists and the adapter are left as they
                                // are.
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                if(itemArray != null){
                                    for (int i = 0; i < itemArray.length(); i++) {
                                        JSONObject itemObject = itemArray.optJSONObject(i);
                                        String id = itemObject.optString("newsid");
                                        String title = itemObject.optString("title");
                                        String previewpic = itemObject.optString("previewpic");
                                        String intro = itemObject.optString("intro");
                                        String videourl = itemObject.optString("videourl");
                                        String publishtime = itemObject.optString("publishtime");
                                        String isfollow = itemObject.optString("isfollow");
                                        String hasdetail = itemObject.optString("hasdetail");

                                        NewsListInfo newsListInfo = new NewsListInfo();
                                        newsListInfo.setId(id);     // id
                                        newsListInfo.setTitle(title);    // 新闻资讯标题
                                        newsListInfo.setPreviewpic(previewpic);
                                        newsListInfo.setIntro(intro);
                                        newsListInfo.setVideourl(videourl);
                                        newsListInfo.setPublishtime(publishtime);  // 发布时间
                                        newsListInfo.setIsfollow(isfollow);
                                        newsListInfo.setHasdetail(hasdetail);

                                        newsListInfos.add(newsListInfo);    // 添加到数组集合里面
                                    }

                                    // Collects only the dates that have not yet appeared in
                                    // child_map, because earlier dates are already in date_List.
                                    ArrayList<String> date_childList = new ArrayList<String>();

                                    // 首先将数据按时间来组装成MAP
                                    for (int i = 0; i < newsListInfos.size(); i++) {

                                        NewsListInfo listInfo = newsListInfos.get(i);
                                        // The group key is the first ten characters of the publish
                                        // time, so that text must be at least ten characters long
                                        // or substring throws.
                                        String date = listInfo.getPublishtime().substring(0,10);

                                        // Example: if page 1 held items on days A, A and B,
                                        // child_map is {A:[1,2], B:[3]}. If page 2 then brings
                                        // items on B and C, the B item joins the existing list and
                                        // only C is added to date_childList.
                                        if(child_map.containsKey(date)){
                                            child_map.get(date).add(listInfo);
                                        }else{
                                            date_childList.add(date);

                                            List<NewsListInfo> l = new ArrayList<NewsListInfo>();
                                            l.add(listInfo);
                                            child_map.put(date,l);
                                        }

                                    }

                                    // LinkedHashMap iterates in insertion order, so rebuilding
                                    // from keySet yields groups in the same order in which dates
                                    // were appended to date_List.
                                    ArrayList<List<NewsListInfo>> child_newsList = new ArrayList<List<NewsListInfo>>();

                                    for(String key:child_map.keySet()){
                                        List<NewsListInfo> l = child_map.get(key);
                                        child_newsList.add(l);
                                    }

                                    // newsList is replaced in full, because child_map already
                                    // holds every page loaded so far, while date_List only
                                    // receives the dates that are new.
                                    newsList.clear();
                                    newsList.addAll(child_newsList);   // 这个是以日期为组装成的list

                                    date_List.addAll(date_childList);

                                    myexpandableListAdapter.notifyDataSetChanged();
                                    // Pinned-header updates are enabled only once there are groups
                                    // to read titles from.
                                    expandableListView.setOnHeaderUpdateListener(NewsCollectionListActivity.this);


                                    // Collapsing and then expanding every group leaves all groups
                                    // open, including any just added by this page.
                                    for(int i=0,count = expandableListView.getCount(); i<count; i++){
                                        expandableListView.collapseGroup(i);
                                    }
                                    for(int i=0,count = expandableListView.getCount(); i<count; i++){
                                        expandableListView.expandGroup(i);
                                    }

                                }

                        }else{
                            noneLayout.setVisibility(View.VISIBLE);
                            pullToRefreshLayout.setPullUpEnable(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        // Any failed request dismisses the dialog, reports FAIL to the load-more footer and shows
        // a toast.
        @Override
        public void onError(int what, int statucode) {
            DialogTool.dissDialog();
            // Undoes the page++ from onLoadMore, so the next pull asks for the same page again.
            page--;
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            ToastTip.showToast(NewsCollectionListActivity.this, getString(R.string.error_tip));
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        // Example: with totalPage 3 and page 3, page becomes 4; since 4 is greater than 3, no
        // request is sent and pull-up is turned off.
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            page++;
            if(page <= totalPage){

                getData();

            }else{
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }

        }
    };

    /**
     * Records which child was clicked, so MessageReceiver can later drop that row.
     */
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            gruop_position = groupPosition;
            child_position = childPosition;

            String newsId = newsList.get(groupPosition).get(childPosition).getId();

            // Only items whose hasdetail is "1" open NewsDetailsActivity with the news id; a click
            // on any other item records its position and does nothing else.
            if(newsList.get(groupPosition).get(childPosition).getHasdetail().equals("1")){
                Intent intent = new Intent(NewsCollectionListActivity.this, NewsDetailsActivity.class);
                intent.putExtra(Params.NEWS_ID,newsId);
                startActivity(intent);
            }

            // Returning false leaves the click unconsumed by this listener.
            return false;
        }
    };


    /**
     * The pinned header reuses the group row layout, so updatePinnedHeader can find the
     * newstitle_date view inside it.
     */
    @Override
    public View getPinnedHeader() {
        View headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.newstitlelist_item, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }
    /**
     * Shows the date of the first visible group in the pinned header.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        String title = (String) myexpandableListAdapter.getGroup(firstVisibleGroupPos);
        TextView textView = (TextView) headerView.findViewById(R.id.newstitle_date);

        textView.setText(title);

    }

    /**
     * Pairs with registerMessageReceiver from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 展示资讯手机端界面的listView的内容设置适配器
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Reads groups from parent_list and children from child_list, which are the activity's
         * date_List and newsList.
         */
        private Context context;
        private ArrayList<String> parent_list;
        private ArrayList<List<NewsListInfo>> child_list;
        /**
         * Shared by all child rows and reassigned each time getChildView runs.
         */
        ChildHolder childHolder = null;

        public MyexpandableListAdapter(Context context, ArrayList<String> parent_list, ArrayList<List<NewsListInfo>> child_list) {
            super();
            this.context = context;
            this.parent_list = parent_list;
            this.child_list = child_list;
        }

        @Override
        public int getGroupCount() {
            // date_List is the same list that onCreate passes in as parent_list, so both names
            // refer to one list.
            return date_List.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return child_list.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child_list.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are positions, so they change whenever a group or child is removed.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses convertView and its GroupHolder when one is given; only date_tv is filled.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.newstitlelist_item, null);
                groupHolder.date_tv = (TextView) convertView.findViewById(R.id.newstitle_date);
                groupHolder.day_tv = (TextView) convertView.findViewById(R.id.newstitle_day);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            groupHolder.date_tv.setText(getGroup(groupPosition).toString());

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so every child row is built
            // anew.
            List list = newsList.get(groupPosition);
            childHolder = new ChildHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.newslist_item,null);
            childHolder.newstitle_tv = (TextView) convertView.findViewById(R.id.newslist_title);
            childHolder.publishtime_tv = (TextView) convertView.findViewById(R.id.newslist_time);
            childHolder.pre_img = (ImageView) convertView.findViewById(R.id.newslist_img);
            childHolder.collection_img = (ImageView) convertView.findViewById(R.id.newslist_collection);
            childHolder.statue_img = (ImageView) convertView.findViewById(R.id.newslist_newsstateimg);
            convertView.setTag(childHolder);

            childHolder.newstitle_tv.setText(((NewsListInfo)getChild(groupPosition,childPosition)).getTitle());
            childHolder.publishtime_tv.setText(String.valueOf(((NewsListInfo)getChild(groupPosition,childPosition)).getPublishtime()));


            String prepath = ((NewsListInfo)getChild(groupPosition,childPosition)).getPreviewpic();

            // optString gives "" for a missing key and the text "null" for a JSON null; either one
            // hides the preview image.
            if(prepath.equals("")||prepath.equals("null")){
                childHolder.pre_img.setVisibility(View.GONE);
            }

            // The image path from the item is appended to a fixed host prefix.
            LoadingImgUtil.loadimgAnimateOption2("http://img.newsportal.example" + prepath,childHolder.pre_img);
            String hasdetails = ((NewsListInfo)getChild(groupPosition,childPosition)).getHasdetail();
            String vidopath = ((NewsListInfo)getChild(groupPosition,childPosition)).getVideourl();

            // Status icon: with no video, a hasdetail of "0" hides the icon and any other value
            // shows news_icon1; with a video, news_icon2 is shown.
            if(vidopath.equals("")||vidopath.equals("null")){
                if(hasdetails.equals("0")){
                    childHolder.statue_img.setVisibility(View.INVISIBLE);
                }else{
                    childHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.news_icon1));
                }

            }else{
                childHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.news_icon2));
            }

            String is_follow = ((NewsListInfo)getChild(groupPosition,childPosition)).getIsfollow();

            // Every row starts with the collected icon, because the list only holds favorites.
            childHolder.collection_img.setImageDrawable(getResources().getDrawable(R.drawable.collection));
            childHolder.collection_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is captured when the click happens, so the response handler can
                    // still find it after positions have shifted.
                    final NewsListInfo newsListInfo = (NewsListInfo) getChild(groupPosition, childPosition);
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("Type", Params.COLLECTION_NEWS);
                    requestParams.put("ObjectId", ((NewsListInfo) getChild(groupPosition, childPosition)).getId());

                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                    String authKey = Params.getAuthKey(context);
                    // The unset request carries the stored auth key in the Authorization header,
                    // which getData's request does not.
                    asyncHttpClient.addHeader("Authorization", authKey);
                    asyncHttpClient.post("https://www.newsportal.example/api/favorites/unset", requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {

                            String result = new String(bytes);
                            DialogTool.dissDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");

                                // Only a code of "1" changes the icon and removes the item; the
                                // server message is shown in a toast in every parsed case.
                                if(code.equals("1")){
                                    childHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));

                                    // 按日期找组，组的位置可能已因别的取消而变化
                                    String date = newsListInfo.getPublishtime().substring(0,10);
                                    int group = date_List.indexOf(date);
                                    // The group found by date must still exist in date_List;
                                    // remove(Object) drops the first element that equals the
                                    // captured item.
                                    newsList.get(group).remove(newsListInfo);

                                    if(newsList.get(group).size() == 0){
                                        newsList.remove(group);
                                        date_List.remove(group);
                                        child_map.remove(date);

                                    }

                                    // Redraws the list after the item, and possibly its whole
                                    // group, has been removed.
                                    MyexpandableListAdapter.this.notifyDataSetChanged();

                                }

                                ToastTip.showToast(context, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // On failure the list and the icon stay unchanged.
                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        }
                    });
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the views of one group row; day_tv is looked up but never set here.
     */
    class GroupHolder {
        TextView date_tv;
        TextView day_tv;
    }

    /**
     * Holds the views of one child row, built fresh for every getChildView call.
     */
    class ChildHolder {
        TextView newstitle_tv;
        TextView publishtime_tv;
        ImageView pre_img;
        ImageView collection_img;  // 收藏按钮
        ImageView statue_img;   // 新闻的状态图，有无详情
    }

    /**
     * super already finishes this activity; the explicit start and finish then open
     * MyCollectionListActivity, the same as the title back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent back_Intent = new Intent(NewsCollectionListActivity.this, MyCollectionListActivity.class);
        startActivity(back_Intent);
        finish();
    }
}
