/*
 * Shows a paged product list fetched from the server, ten entries per page, that extends when the
 * user pulls up. onCreateView and onStart both reset to page 1 and request it, and onLoadMore
 * moves to the next page while it stays within the reported total. Each response goes to the
 * shared asyncInterface callback. It parses the JSON, keeps only items with raw status "0" or "1",
 * and either replaces or appends to the list behind the adapter depending on the isrefresh flag. A
 * failed load-more steps the page back for a retry.
 */
package mine.mybuyfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import infos.MyProductInfo;

import java.util.ArrayList;
import java.util.List;

import mine.myproductandbuyadapters.MyProductListAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ToastTip;

/**
 * Description: 我的供货
 */

public class MyBuyFragment extends Fragment {

    /**
     * Root view is cached across onCreateView calls, so the loaded rows survive the fragment's
     * view being rebuilt.
     */
    private View view;
    private PullToRefreshLayout pullToRefreshLayout;

    private RelativeLayout none_Layout;
    private ListView listView;

    /**
     * Request code given to getAsync and returned to onSuccess, whose switch acts only on this
     * value.
     */
    private final int GETDATA = 0;
    private MyProductListAdapter myProductListAdapter;

    /**
     * List shared with the adapter; onSuccess clears it on a refresh, appends each parsed page and
     * notifies the adapter.
     */
    private List<MyProductInfo> list = new ArrayList<MyProductInfo>();
    /**
     * Page total from the last successful response, 0 until one arrives; onLoadMore checks the
     * incremented page against it.
     */
    private int totalPage;
    private int page = 1;
    private int page_num = 10;
    /**
     * onStart sets isrefresh and onLoadMore clears it. isloadmore is set by onLoadMore and never
     * reset here, so after the first load-more every later success also closes the footer.
     */
    private boolean isrefresh = false;
    private boolean isloadmore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view with its current
        // contents.
        if (view == null) {
            view = inflater.inflate(R.layout.mybuyfragment_layout, null);
        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果已经被加过parent需要从container中删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            container.removeView(view);
        }
        // Runs on every call, rebinding the view fields and pull listener to the cached root.
        initView();
        // A re-created view asks for page 1, as onStart does, not the page the last pull reached.
        page = 1;
        // With page 1 and page_num 10 the request path ends in 1-1-10, and the reply comes back
        // through asyncInterface as GETDATA.
        getData();
        // The new adapter wraps the same list field, so entries loaded earlier reappear
        // immediately.
        myProductListAdapter = new MyProductListAdapter(getActivity(), list);
        listView.setAdapter(myProductListAdapter);
        return view;
    }

    //获取数据
    private void getData() {
        //my/product/list/1-{pageIndex}-{pageSize}
        AsyncHttpUtils.getInstence().getAsync(getActivity(), GETDATA, "http://www.app-host.example/api/my/product/list/1-" + page + "-" + page_num, null, asyncInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags the coming response as a refresh, so onSuccess clears the list before adding page
        // 1.
        isrefresh = true;
        page = 1;
        getData();
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case GETDATA:
                    // The loading dialog is dismissed for every GETDATA response, regardless of
                    // the code or parse outcome.
                    DialogTool.dissDialog();
                    String code;
                    // Runs ahead of parsing, so the footer closes even when the code is not "1" or
                    // the JSON fails to parse.
                    if (isloadmore)
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        code = jsonObject.optString("code");
                        jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // Only code "1" changes the screen; other codes leave the list, empty view
                        // and page total untouched.
                        if (code.equals("1")) {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            // A total of zero shows the empty layout and turns pull-up off. Any
                            // other total hides it and turns pull-up back on, undoing the disable
                            // set after the last page.
                            if (totalPage == 0) {
                                none_Layout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            } else {
                                none_Layout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            if (itemArray != null) {
                                // The page's entries are collected apart and merged into list only
                                // after the whole array is parsed, with one adapter notification.
                                List<MyProductInfo> child_list = new ArrayList<MyProductInfo>();
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject itemObject = itemArray.optJSONObject(i);
                                    String id = itemObject.optString("id");
                                    String productName = itemObject.optString("name");
                                    String date = itemObject.optString("createdtime");
                                    String purchasecount = itemObject.optString("purchasecount");
                                    String statue = itemObject.optString("status");
                                    String categoryname = itemObject.optString("categoryname");
                                    // Items are kept only for raw status "0" or "1", and the
                                    // status is stored unchanged; every other status is dropped.
                                    if (statue.equals("0") || statue.equals("1")) {
                                        MyProductInfo myProductInfo = new MyProductInfo();
                                        myProductInfo.setProductId(id);
                                        myProductInfo.setProductName(productName);
                                        // Takes the characters at indexes 5 to 9 of createdtime,
                                        // so that field needs at least ten characters.
                                        myProductInfo.setDate(date.substring(5, 10));
                                        // The purchasecount field is stored through setPrice.
                                        myProductInfo.setPrice(purchasecount);
                                        myProductInfo.setStatue(statue);
                                        myProductInfo.setCategoryname(categoryname);
                                        myProductInfo.setType("1");
                                        // Major SKU entries go to huifen, g_value and liufen in
                                        // the order met. A fourth or later major entry is counted
                                        // but not stored, and non-major entries are skipped. For
                                        // example, major, minor, major fills huifen and g_value
                                        // only.
                                        JSONArray productskuArray = itemObject.optJSONArray("productsku");
                                        if (itemObject.optJSONArray("productsku") != null) {
                                            int majorcount = 0;
                                            for (int k = 0; k < productskuArray.length(); k++) {
                                                JSONObject productskuObject = productskuArray.optJSONObject(k);
                                                String ismajor = productskuObject.optString("ismajor");
                                                String attrname = productskuObject.optString("attrname");
                                                String attrvalue = productskuObject.optString("attrvalue");
                                                // A JSON null reads back from optString as the text
                                                // "null" and is shown as "-". Name and value are
                                                // joined directly, so attrname "-" with attrvalue
                                                // "5" gives "-5".
                                                if (attrname.equals("null")) {
                                                    attrname = "-";
                                                }
                                                if (attrvalue.equals("null")) {
                                                    attrvalue = "-";
                                                }
                                                if (ismajor.equals("1")) {
                                                    switch (majorcount) {
                                                        case 0:
                                                            myProductInfo.setHuifen(attrname + attrvalue);
                                                            break;
                                                        case 1:
                                                            myProductInfo.setG_value(attrname + attrvalue);
                                                            break;
                                                        case 2:
                                                            myProductInfo.setLiufen(attrname + attrvalue);
                                                            break;
                                                    }
                                                    majorcount++;
                                                }
                                            }
                                        }
                                        child_list.add(myProductInfo);
                                    }
                                }
                                // A refresh replaces the shown entries; a load-more response
                                // appends its page after them.
                                if (isrefresh) {
                                    list.clear();
                                }
                                list.addAll(child_list);
                                myProductListAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        }

        @Override
        public void onError(int what, int statucode) {
            DialogTool.dissDialog();
            // Without an attached activity there is nothing to show the toast in or to read the
            // string from, so the handler returns after dismissing the dialog.
            if (getActivity() == null) {
                return;
            }
            // A failed load-more (not since replaced by onStart's refresh) closes its footer and
            // steps page back, so the next pull asks for the same page again.
            if (isloadmore && !isrefresh) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };

    private void initView() {
        none_Layout = (RelativeLayout) view.findViewById(R.id.mybuyfragment_nonelayout);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.mybuyfragment_refreshlayout);
        // The list is the refresh layout's pullable child, so it scrolls inside the pull gestures.
        listView = (ListView) pullToRefreshLayout.getPullableView();
        // With pull-down off, the layout triggers requests only through onLoadMore; going back to
        // page 1 is done by onStart.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
    }

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isloadmore = true;
            isrefresh = false;
            // page moves forward before the check. With totalPage 2 and page 2, page becomes 3 and
            // no request is made. The footer then closes as succeeded, and pull-up stays off until
            // a later response turns it back on.
            page++;
            if (page <= totalPage) {
                getData();
            } else {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

}
