/*
 * Shows one shop's products in a list that pages in more rows on pull-up, loading each page from a
 * server and opening a details screen when a row is tapped. onCreateView reads the shop id from
 * the hosting activity's intent, requests page 1 and binds an adapter over intro_list. The shared
 * asyncInterface parses each JSON response into MainIntroduceInfo rows and appends them to that
 * same list. Pulling up moves page forward and requests it until totalPage is passed, after which
 * pull-up is switched off. A broadcast receiver registered with the activity writes a follow flag
 * onto the row recorded in saveposition, and onDestroy unregisters it.
 */
package search.companydetailsfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import syravo.MainIntroduceListAdapter;

import infos.MainIntroduceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class CompanyDetailsProductFragment extends Fragment
{
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    private MainIntroduceListAdapter detailsproductAdapter;
    /**
     * Holds every loaded row across pages. The adapter, the receiver and the click listener all
     * index this one list, and it lives as long as the fragment, so rows survive a recreated view.
     */
    private List<MainIntroduceInfo> intro_list = new ArrayList<MainIntroduceInfo>();
    /**
     * Inflated once and reused by later onCreateView calls.
     */
    private View view;
    /**
     * Request code sent with each product request and matched in onSuccess to pick the parsing
     * branch.
     */
    private final int PRODUCT_WHAT = 0x00;


    private RelativeLayout noneLayout;

    private String shop_id ;
    private boolean isLoadingMore = false;       // 是否正在加载更多
    private ProReceiver proReceiver;
    /**
     * One-based index of the last page requested; onError steps it back when a load-more fails.
     */
    private int page = 1 ;
    /**
     * Page size sent as PageSize.
     */
    private int page_num = 10 ;
    /**
     * Page count reported by the server; stays 0 until the first successful response, and
     * onLoadMore compares page against it.
     */
    private int totalPage ;
    /**
     * Index of the last tapped row, which the receiver updates when the details screen reports a
     * follow change.
     */
    private int saveposition ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflating only when view is null keeps the same widgets, and the rows they show, across
        // view recreation.
        if (view == null)
        {
            view = inflater.inflate(R.layout.managerdetailsproduct_layout, null);
        }

        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // A view can have only one parent, so a cached view that is still attached is removed
        // through container before being returned.
        if (viewGroup != null)
        {
            container.removeView(view);
        }
        // Must run before the first request, because it sets shop_id, which getShopProductData
        // sends as ShopId.
        initView();

        // The first request asks for page 1. Each successful response appends to intro_list, so
        // the adapter created just below shows the rows once they arrive. Only an empty list
        // asks: a recreated view keeps the rows it already shows.
        if (intro_list.isEmpty())
        {
            getShopProductData();
        }
        // proReceiver is null on the first view and again after onDestroy, so one instance
        // registers a single receiver.
        if (proReceiver == null)
        {
            registerMessageReceiver();
        }
        // The adapter wraps intro_list itself, so a later addAll followed by notifyDataSetChanged
        // is enough to show new rows.
        detailsproductAdapter  = new MainIntroduceListAdapter(getActivity() , intro_list);
        listView.setAdapter(detailsproductAdapter);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Binds a fresh adapter over the same intro_list each time the fragment starts, so the
        // list shows whatever rows are loaded by then.
        detailsproductAdapter  = new MainIntroduceListAdapter(getActivity() , intro_list);
        listView.setAdapter(detailsproductAdapter);
    }

    private void initView()
    {
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.managerdetailsproduct_refreshlayout);
        // The list is the layout's pullable child, so pulling it up triggers onLoadMore.
        listView  = (ListView) pullToRefreshLayout.getPullableView() ;
        noneLayout = (RelativeLayout) view.findViewById(R.id.managerdetailsproduct_nonelayout);
        //禁用下拉刷新
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        listView.setOnItemClickListener(onItemClickListener);
        // shop_id comes from the hosting activity's intent under Params.COMPANYCOLLECT_ID, not
        // from fragment arguments.
        Intent intent = getActivity().getIntent();
        shop_id = intent.getStringExtra(Params.COMPANYCOLLECT_ID);

    }

    public void registerMessageReceiver()
    {
        proReceiver = new ProReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter gets the highest priority level, SYSTEM_HIGH_PRIORITY, and accepts only the
        // "productiscollection" action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("productiscollection");
        getActivity().registerReceiver(proReceiver, filter);
    }

    public class ProReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if ("productiscollection".equals(intent.getAction()))
            {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The flag goes onto the row at saveposition. For example, tapping row 3 sets
                // saveposition to 3, so a later broadcast updates intro_list.get(3). The size
                // check only skips the case where no rows are loaded.
                if (intro_list.size() > 0)
                {
                    intro_list.get(saveposition).setIsfollow(messge);
                    detailsproductAdapter.notifyDataSetChanged();
                }
            }

        }
    }



    private void getShopProductData()
    {
        RequestParams requestParams = new RequestParams();
        // For example, with page 2 and page_num 10 the server is asked for the second block of ten
        // products of this shop.
        requestParams.put("ShopId" , shop_id);
        requestParams.put("Type" , Params.PRODUCT);
        requestParams.put("PageIndex" , page);
        requestParams.put("PageSize" , page_num);

        AsyncHttpUtils.getInstence().getAsync(getActivity() ,PRODUCT_WHAT, "http://www.api-server.example/api/store/products/byshopid" ,requestParams , asyncInterface );
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers)
        {
            switch (what)
            {
                case PRODUCT_WHAT:
                    // The footer is closed as soon as a reply arrives, before parsing, so a parse
                    // error does not leave it spinning.
                    if (isLoadingMore)
                    {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");

                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // Only code "1" is parsed; any other code leaves the list and the footer
                        // state as they are, without a message.
                        if (code.equals("1"))
                        {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            // A total of zero pages is what reveals the empty-state layout; it is
                            // never hidden again here.
                            if (totalPage == 0)
                            {
                                noneLayout.setVisibility(View.VISIBLE);
                            }

                            JSONArray itemArray = entityObject.optJSONArray("items");
                            // Rows of this page are collected first and appended in one step, so
                            // the adapter is notified once per page.
                            List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
                            for (int i = 0 ; i < itemArray.length() ; i++)
                            {
                                MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
                                JSONObject itemObject = itemArray.optJSONObject(i);

                                String id  = itemObject.optString("id");
                                String productName = itemObject.optString("name");
                                String price = itemObject.optString("price");
                                String isFollw = itemObject.optString("isfollow");
                                String dictid = itemObject.optString("dictid");
                                String dictname = itemObject.optString("dictname");
                                String date = itemObject.optString("publishtime");
                                String seller = itemObject.optString("shopname");

                                mainIntroduceInfo.setId(id);
                                mainIntroduceInfo.setProduct_name(productName);
                                mainIntroduceInfo.setPrice(price);
                                mainIntroduceInfo.setSeller(seller);
                                mainIntroduceInfo.setIsfollow(isFollw);
                                mainIntroduceInfo.setDictId(dictid);
                                mainIntroduceInfo.setPlace(dictname);
                                mainIntroduceInfo.setDate(date);

                                JSONArray productskuArray = itemObject.optJSONArray("productsku");

                                // productsku is optional. Only entries with ismajor "1" count, and
                                // the first three of them fill Huifen, G_value and Liufen in that
                                // order, each as attrname, a full-width colon and attrvalue. For
                                // example, entries [major A, minor B, major C] set Huifen from A
                                // and G_value from C; major entries beyond the third are skipped.
                                if (itemObject.optJSONArray("productsku") != null)
                                {
                                    int majorcount = 0 ;
                                    for (int k = 0 ; k < productskuArray.length() ; k++)
                                    {
                                        JSONObject productskuObject = productskuArray.optJSONObject(k);
                                        String ismajor = productskuObject.optString("ismajor");
                                        String attrname = productskuObject.optString("attrname");
                                        String attrvalue = productskuObject.optString("attrvalue");

                                        if (ismajor.equals("1"))
                                        {
                                            switch (majorcount)
                                            {
                                                case 0:
                                                    mainIntroduceInfo.setHuifen(attrname +"："+attrvalue);
                                                    break;
                                                case 1:
                                                    mainIntroduceInfo.setG_value(attrname +"："+attrvalue);
                                                    break;
                                                case 2:
                                                    mainIntroduceInfo.setLiufen(attrname +"："+attrvalue);
                                                    break;
                                            }
                                            majorcount++;

                                        }

                                    }
                                }

                                child_productlist.add(mainIntroduceInfo);

                            }
                            // Appending rather than replacing lets pages pile up in display order.
                            intro_list.addAll(child_productlist);
                            detailsproductAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        public void onError(int what, int statucode)
        {
            // Without an activity the fragment is detached, so no footer update or toast is
            // attempted.
            if (getActivity() == null)
            {
                return;
            }
            // A failed load-more steps page back, so the next pull asks for the same page again.
            if (isLoadingMore)
            {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };


    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener()
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {

        }

        // The flag is set before the request so onSuccess and onError know to close the footer. It
        // is never reset.
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {
            // 没有更多页时，不再加载更多
            isLoadingMore = true;
            page++;
            // For example, with totalPage 3 and page 3, the next pull makes page 4, so the footer
            // is closed as a success, pull-up is disabled and no request is sent; page stays at 4.
            if (page > totalPage)
            {

                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);

            }else
            {
                getShopProductData();
            }
        }
    };




    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Recorded so that ProReceiver knows which row to update when the details screen
            // reports back.
            saveposition = position;
            // The position maps straight into intro_list because the adapter was built over that
            // same list.
            MainIntroduceInfo  mainIntroduceInfo = intro_list.get(position);
            String product_id = mainIntroduceInfo.getId();

            Intent details_Intent = new Intent(getActivity(), ProductDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This unregisters the receiver registered with the first view in onCreateView, using the
        // same activity; an instance added again registers anew.
        getActivity().unregisterReceiver(proReceiver);
        // Clearing the field lets onCreateView register a new receiver if this instance builds its
        // view again.
        proReceiver = null;
    }

}
