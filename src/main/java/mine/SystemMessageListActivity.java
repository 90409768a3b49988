/*
 * Shows system notices in a list that grows one page at a time as the user pulls up. getData
 * requests the page held in page, with page_num items per page. Each successful reply appends its
 * items to list, which backs the adapter, and records totalPage. onLoadMore advances page and asks
 * again until page passes totalPage, then turns pull-up off, while onError steps page back.
 * Pull-down refresh is disabled, so earlier pages are never reloaded.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import syravo.SysMessageListAdapter;

import infos.SysMessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.ToastTip;

public class SystemMessageListActivity extends Activity {
    private ImageButton back_btn;
    private TextView title_tv;
    private ListView listView;
    private RelativeLayout non_layout;
    private PullToRefreshLayout pullToRefreshLayout;

    private SysMessageListAdapter sysMessageListAdapter;
    private final int DATA_WHAT = 0;
    /**
     * Page to request next, starting at 1; it is raised before each load-more request and lowered
     * again when that request fails.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Page count from the latest reply; 0 until a reply has arrived.
     */
    private int totalPage;
    private List<SysMessageInfo> list = new ArrayList<SysMessageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderfollow_layout);
        ExitAppliation.getInstance().addActivity(this);

        initView();
        getData();
        // The adapter wraps the same list that replies append to, so new items appear on
        // notifyDataSetChanged without building a new adapter.
        sysMessageListAdapter = new SysMessageListAdapter(SystemMessageListActivity.this, list);
        listView.setAdapter(sysMessageListAdapter);
    }

    private void initView() {
        // 系统消息
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        non_layout = (RelativeLayout) findViewById(R.id.orderfollowlist_nonelayout);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.orderfollowlist_refreshlayout);
        // The ListView comes from the refresh layout rather than its own id, so pull gestures on
        // it drive onPullListener.
        listView = (ListView) pullToRefreshLayout.getPullableView();

        title_tv.setText(getString(R.string.system_message));
        back_btn.setOnClickListener(onClickListener);
        // Only pull-up load-more is used; onRefresh is empty.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
    }

    private void getData() {
        // Page and page size are joined into the path as page-size, so page 2 with size 10 gives
        // 2-10; the reply comes back under DATA_WHAT.
        AsyncHttpUtils.getInstence().getAsync(SystemMessageListActivity.this, DATA_WHAT, "http://api.example/api/notice/list/" + page + "-" + page_num, null, asyncInterface);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case DATA_WHAT: {
                    // The load-more indicator is ended as succeeded for every reply that arrives,
                    // before its code is checked, including the first load.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        if (code.equals("1")) {
                            JSONObject entityObject = jsonObject.optJSONObject("entity");
                            JSONObject noticepagelistObject = entityObject.optJSONObject("noticepagelist");
                            JSONArray itemArray = noticepagelistObject.optJSONArray("items");
                            totalPage = Integer.valueOf(noticepagelistObject.optString("totalpages"));
                            // A total of 0 shows the empty-state layout and stops further pulls;
                            // otherwise this page's items are appended after earlier pages, never
                            // replacing them.
                            if (totalPage == 0) {
                                non_layout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            } else {
                                if (itemArray != null) {
                                    List<SysMessageInfo> child_list = new ArrayList<SysMessageInfo>();
                                    for (int i = 0; i < itemArray.length(); i++) {
                                        JSONObject itemObject = itemArray.optJSONObject(i);
                                        String id = itemObject.optString("id");
                                        String statue = itemObject.optString("status");
                                        String content = itemObject.optString("content");
                                        String sendtime = itemObject.optString("sendtime");
                                        String title = itemObject.optString("title");

                                        SysMessageInfo sysMessageInfo = new SysMessageInfo();
                                        sysMessageInfo.setId(id);
                                        sysMessageInfo.setStatue(statue);
                                        sysMessageInfo.setContent(content);
                                        sysMessageInfo.setDate(sendtime);
                                        sysMessageInfo.setTitle(title);
                                        child_list.add(sysMessageInfo);
                                    }
                                    list.addAll(child_list);
                                    sysMessageListAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // On a code other than "1" the server's message is shown, and page is
                            // not rolled back.
                            ToastTip.showToast(SystemMessageListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // The failed page is asked again on the next pull.
            page--;
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            ToastTip.showToast(SystemMessageListActivity.this, getString(R.string.error_tip));
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // With totalPage 3 and page 3 loaded, a pull makes page 4, which fails the check, so
            // the pull ends with state 2 and pull-up is turned off.
            page++;
            if (page <= totalPage) {
                getData();
            } else {
                // 没有更多数据了
                pullToRefreshLayout.loadmoreFinish(2);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
