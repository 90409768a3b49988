/*
 * Shows a company's orders, a page at a time, as an expandable list. Each order is a group header
 * (status, date, product, price) with one child row holding the parties, amounts and the agent's
 * contact. onCreateView resets paging and calls getData, which reads the company id from the
 * hosting activity's intent and requests page 1. Pull-up load-more asks for the following pages
 * through the same asyncInterface callback. onSuccess parses the JSON reply, appends headers to
 * headerList and details to list in step, and notifies the adapter, which holds both lists by
 * reference so that group position i indexes both.
 */
package mine.myorderfragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import infos.MyOderInfo;
import infos.OrderHeaderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.ManagerDetailsNewActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.LoadingImgUtil;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

public class CheckingOderFragment extends Fragment {

    /**
     * Inflated once and kept in this field, so onCreateView reuses the same view when it runs
     * again.
     */
    private View view;
    private LinearLayout header_layout;
    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    private RelativeLayout noneLayout;

    /**
     * Request tag passed to getAsync and matched by the switch in onSuccess; it is the only
     * request kind this fragment sends.
     */
    private final int ORDERLIST_CHEKINGWHAT = 0;

    /**
     * Group rows, one per order; entry i pairs with entry i of list, and both lists are shared by
     * reference with the adapter.
     */
    private ArrayList<OrderHeaderInfo> headerList = new ArrayList<OrderHeaderInfo>();
    /**
     * Child rows per group; each inner list built in onSuccess holds exactly one order's details.
     */
    private ArrayList<List<MyOderInfo>> list = new ArrayList<List<MyOderInfo>>();
    /**
     * Next page to request, counted from 1; onLoadMore increments it before comparing with
     * totalPage.
     */
    private int page = 1;
    /**
     * Orders per page, sent as the last part of the request path.
     */
    private int page_num = 5;
    /**
     * Page count reported by the server as entity.totalpages; it stays zero until the first
     * successful reply.
     */
    private int totalPage;

    /**
     * Default company id, sent when the activity intent carries no Params.COMPANY_ID extra.
     */
    private String companyId = "0";

    /**
     * Set by the first load-more and not cleared afterwards, so every later reply also closes the
     * load-more footer.
     */
    private boolean isLoadmore = false;

    private String orderId = null;

    private boolean isGoto = true;

    private MyexpandableListAdapter myexpandableListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            // Inflated without a parent so the same view can be returned to a container on each
            // creation.
            view = inflater.inflate(R.layout.orderlistfragment_layout, null);
        }
        // A cached view that is still attached from an earlier creation is removed from container
        // before it is returned again.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            container.removeView(view);
        }

        // initView has to run first: it looks up expandableListView and pullToRefreshLayout, which
        // setAdapter and the reply handlers use.
        initView();
        // A re-created view starts again at page 1 on emptied lists, so the orders they still hold
        // are not added a second time.
        page = 1;
        headerList.clear();
        list.clear();
        getData();

        // Built on the same two list objects the reply handler fills, so appending to them and
        // calling notifyDataSetChanged refreshes the rows.
        myexpandableListAdapter = new MyexpandableListAdapter(getActivity(), headerList, list);

        expandableListView.setAdapter(myexpandableListAdapter);

        return view;
    }

    private void initView() {

        header_layout = (LinearLayout) view.findViewById(R.id.myoder_headerlayout);
        // The header strip of the shared layout stays hidden in this list.
        header_layout.setVisibility(View.GONE);

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.myoder_pulllayout);
        // The refresh layout's pullable child is the expandable list itself.
        expandableListView = (ExpandableListView) pullToRefreshLayout.getPullableView();

        // Null removes the built-in group arrow; getGroupView draws its own up or down image
        // instead.
        expandableListView.setGroupIndicator(null);

        noneLayout = (RelativeLayout) view.findViewById(R.id.myoder_nonelayout);


        // Pull-down refresh is off, so only load-more sends further requests and onRefresh is left
        // empty.
        pullToRefreshLayout.setPullDownEnable(false);

        pullToRefreshLayout.setOnPullListener(onPullListener);

        /*
        点击伸下，默认其他的伸下全部收起
         */
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // For example, expanding group 3 of 5 collapses groups 0, 1, 2 and 4, so at most
                // one order's details are open at a time.
                for (int i = 0; i < myexpandableListAdapter.getGroupCount(); i++) {

                    if (groupPosition != i) {

                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });

    }

    /**
     * Load-more handler: it asks for the next page until page passes totalPage.
     */
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            isLoadmore = true;
            isGoto = false;
            // page grows before the check; with totalPage 3 and page already 3, page becomes 4, no
            // request is sent, the footer closes as succeeded and pull-up is turned off.
            page++;

            if (page <= totalPage) {

                // The request path ends in companyId-page-page_num, for example 0-2-5 for the
                // second page of five orders under the default company.
                AsyncHttpUtils.getInstence().getAsync(getActivity(), ORDERLIST_CHEKINGWHAT, "http://www.orders.example/api/Order/templist/" + companyId + "-" + page + "-" + page_num, null, asyncInterface);

            } else {

                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };


    private void getData() {

        // Reads the hosting activity's intent, so the extras come from whatever launched that
        // activity.
        Intent intent = getActivity().getIntent();

        // Only a present extra replaces the default company id "0".
        if(intent.getStringExtra(Params.COMPANY_ID) != null) {

            companyId = intent.getStringExtra(Params.COMPANY_ID);
        }

        // orderId is read only when the status extra is exactly "1".
        if(intent.getStringExtra(Params.ORDER_STATUE) != null && intent.getStringExtra(Params.ORDER_STATUE).equals("1")) {

            orderId = intent.getStringExtra(Params.ORDER_ID);
        }

        // First request, for the page that onCreateView set to 1.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), ORDERLIST_CHEKINGWHAT, "http://www.orders.example/api/Order/templist/" + companyId + "-" + page + "-" + page_num, null, asyncInterface);
    }


    /**
     * Handles replies to every request sent with ORDERLIST_CHEKINGWHAT, both the first page and
     * load-more pages.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {

            // The reply can arrive after the fragment has left its activity: nothing is left to show.
            if (getActivity() == null) {

                return;
            }

            switch (what) {

                case ORDERLIST_CHEKINGWHAT:

                    // Closes the shared loading dialog before parsing, whether or not the reply
                    // holds data.
                    DialogTool.dissDialog();

                    if(isLoadmore) {

                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        // optString returns an empty string for a missing key, so a reply without
                        // code goes to the else branch and shows message.
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");

                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        if (code.equals("1")) {

                            // totalpages arrives as a string and is parsed to an int.
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            // Zero pages shows the empty layout and blocks further load-more.
                            if (totalPage == 0) { //暂无数据

                                noneLayout.setVisibility(View.VISIBLE);

                                pullToRefreshLayout.setPullUpEnable(false);

                            } else {

                                noneLayout.setVisibility(View.GONE);

                                // Any non-empty result enables pull-up again for the next page.
                                pullToRefreshLayout.setPullUpEnable(true);

                                JSONArray itemArray = entityObject.optJSONArray("items");

                                // Per-page buffers, appended to the shared lists only after the
                                // whole array is parsed, so headerList and list grow together.
                                List<List<MyOderInfo>> child_list = new ArrayList<List<MyOderInfo>>();
                                List<OrderHeaderInfo> gruop_child_list = new ArrayList<OrderHeaderInfo>();

                                for (int i = 0; i < itemArray.length(); i++) {

                                    JSONObject itemObject = itemArray.optJSONObject(i);

                                    String id = itemObject.optString("id");
                                    String statue = itemObject.optString("status");
                                    String date = itemObject.optString("createdtime");
                                    String mannagerTel = itemObject.optString("agentphone");
                                    String seller = itemObject.optString("sellercompanyname");
                                    String buyer = itemObject.optString("buyercompanyname");
                                    String productName = itemObject.optString("productname");
                                    String coalType = itemObject.optString("categoryname");
                                    String price = itemObject.optString("price");
                                    String count = itemObject.optString("quantity");
                                    // The money field goes through MyTool.getCount before it is
                                    // parsed to a double for formatting.
                                    double totalPrice = Double.valueOf(MyTool.getCount(itemObject.optString("money")));
                                    String managerImg = itemObject.optString("headimg");
                                    String managerName = itemObject.optString("agentname");
                                    String managerId = itemObject.optString("agentid");

                                    // Two decimals with grouping: 12345.6 becomes "12,345.60" in a
                                    // default locale that uses comma grouping and a dot decimal.
                                    DecimalFormat df = new DecimalFormat("#,##0.00");
                                    String money = df.format(totalPrice);


                                    // Statuses "0" and "2" are mapped to the Params constants that
                                    // getGroupView compares against; any other value is stored as
                                    // received.
                                    if (statue.equals("0")) {

                                        statue = Params.ORDER_WAITE;

                                    } else if (statue.equals("2")) {

                                        statue = Params.ORDER_CANCLE;
                                    }


                                    OrderHeaderInfo orderHeaderInfo = new OrderHeaderInfo();

                                    orderHeaderInfo.setOrderStatue(statue);
                                    // Keeps only the first ten characters of createdtime.
                                    orderHeaderInfo.setDate(date.substring(0, 10));
                                    orderHeaderInfo.setProductName(productName);
                                    orderHeaderInfo.setProductPrice(price);

                                    gruop_child_list.add(orderHeaderInfo);

                                    MyOderInfo myOderInfo = new MyOderInfo();
                                    myOderInfo.setOderId(id);
                                    myOderInfo.setStatus(statue);
                                    myOderInfo.setDate(date.substring(0, 10));
                                    myOderInfo.setManagerTel(mannagerTel);
                                    myOderInfo.setSeller(seller);
                                    myOderInfo.setBuyer(buyer);
                                    myOderInfo.setProductName(productName);
                                    myOderInfo.setCoalType(coalType);
                                    myOderInfo.setPrice(price);
                                    myOderInfo.setCount(count);
                                    myOderInfo.setTotlePrice(money);
                                    // headimg is appended to a fixed image host to form the full
                                    // image address.
                                    myOderInfo.setManagerImg("http://img.orders.example" + managerImg);
                                    myOderInfo.setManagerName(managerName);
                                    myOderInfo.setManagerId(managerId);

                                    // One child per group: expanding a header shows this single
                                    // order.
                                    List<MyOderInfo> child_child_List = new ArrayList<MyOderInfo>();
                                    child_child_List.add(myOderInfo);
                                    child_list.add(child_child_List);
                                }
                                // Appending rather than replacing lets load-more pages extend the
                                // list below the earlier ones.
                                headerList.addAll(gruop_child_list);
                                list.addAll(child_list);

                                myexpandableListAdapter.notifyDataSetChanged();

                                // Expanding group 0 after each page also collapses any other open
                                // group, through the expand listener.
                                expandableListView.expandGroup(0);

                            }

                        } else {

                            // A code other than "1" shows the server's message as a toast and
                            // leaves the lists untouched.
                            ToastTip.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {

                        // A malformed reply is only logged; the dialog and the load-more footer
                        // were already closed above.
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {

            // The dialog is closed even when the fragment is no longer attached.
            DialogTool.dissDialog();

            if (getActivity() == null) {

                return;
            }

            // A failed load-more closes its footer and steps page back, so the next pull asks for
            // the same page again.
            if (isLoadmore) {

                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);

                page--;
            }

            // Shows a generic error text; the status code is not shown.
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };

    /**
     * Reads the fragment's two lists directly; group position i selects entry i of headerList and
     * entry i of list.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {

        private ArrayList<OrderHeaderInfo> parent_list;
        private ArrayList<List<MyOderInfo>> child_list;

        private Context context;

        ChildHolder childHolder = null;

        public MyexpandableListAdapter(Context context, ArrayList<OrderHeaderInfo> parent_list, ArrayList<List<MyOderInfo>> child_list) {

            this.context = context;
            this.parent_list = parent_list;
            this.child_list = child_list;
        }

        @Override
        public int getGroupCount() {
            return parent_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always 1 for groups built in onSuccess.
            return child_list.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent_list.get(groupPosition) != null ? parent_list.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the stored element; the null check yields the same value either way.
            return child_list.get(groupPosition).get(childPosition) != null ? child_list.get(groupPosition).get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. That stays consistent here only because rows are appended
            // at the end and never reordered; they are only cleared for a re-created view, which
            // gets a new adapter.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids restart at 0 in each group; with one child per group, every child id is 0.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder groupHolder;

            // Group rows are recycled: a new row inflates myorder_header and keeps its view
            // lookups in a GroupHolder tag, while a reused row takes them back from the tag.
            if (convertView == null) {

                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myorder_header, null);

                groupHolder.statue_tv = (TextView) convertView.findViewById(R.id.myorderlist_headstatutext);
                groupHolder.date = (TextView) convertView.findViewById(R.id.myorderlist_headdatetext);
                groupHolder.productName_tv = (TextView) convertView.findViewById(R.id.myorderlist_headproductname);
                groupHolder.productPrice_tv = (TextView) convertView.findViewById(R.id.myorderlist_headproductprice);
                groupHolder.wpdown_img = (ImageView) convertView.findViewById(R.id.myorderlist_updownimg);

                convertView.setTag(groupHolder);

            } else {

                groupHolder = (GroupHolder) convertView.getTag();

            }

            // The arrow image follows the expansion state passed in, so it is updated on every
            // rebind.
            if (isExpanded) {

                groupHolder.wpdown_img.setImageResource(R.drawable.sanjiao2);

            } else {

                groupHolder.wpdown_img.setImageResource(R.drawable.sanjiao1);
            }

            OrderHeaderInfo orderHeaderInfo = parent_list.get(groupPosition);

            // Only the two mapped statuses set status text.
            if (orderHeaderInfo.getOrderStatue().equals(Params.ORDER_WAITE)) {

                groupHolder.statue_tv.setText(context.getString(R.string.order_waite));

            } else if (orderHeaderInfo.getOrderStatue().equals(Params.ORDER_CANCLE)) {

                groupHolder.statue_tv.setText(context.getString(R.string.order_cancle));
            }


            groupHolder.date.setText(orderHeaderInfo.getDate());
            groupHolder.productName_tv.setText(orderHeaderInfo.getProductName());
            groupHolder.productPrice_tv.setText(orderHeaderInfo.getProductPrice());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Each call inflates a new row; ChildHolder here only groups the lookups for that one
            // row.
            ChildHolder viewHolder = new ChildHolder();

            View view = LayoutInflater.from(context).inflate(R.layout.mycheckorderlistitem_layout, null);

            viewHolder.seller_tv = (TextView) view.findViewById(R.id.orderlistitem_upcompany);
            viewHolder.buyer_tv = (TextView) view.findViewById(R.id.orderlistitem_downcompany);
            viewHolder.coalType_tv = (TextView) view.findViewById(R.id.mycheckorderlist_coaltype);
            viewHolder.price_tv = (TextView) view.findViewById(R.id.mycheckorderlist_price);
            viewHolder.count_tv = (TextView) view.findViewById(R.id.mycheckorderlist_count);
            viewHolder.totalPrice_tv = (TextView) view.findViewById(R.id.mycheckorderlist_addall);
            viewHolder.manager_img = (ImageView) view.findViewById(R.id.orderlistitem_managerhead);
            viewHolder.managerName_tv = (TextView) view.findViewById(R.id.orderlistitem_managername);
            viewHolder.managerTel_tv = (TextView) view.findViewById(R.id.orderlistitem_managertel);
            viewHolder.phone_btn = (ImageView) view.findViewById(R.id.orderlistitem_managercall);

            MyOderInfo myOderInfo = (MyOderInfo) getChild(groupPosition, childPosition);

            viewHolder.seller_tv.setText(myOderInfo.getSeller());
            viewHolder.buyer_tv.setText(myOderInfo.getBuyer());
            viewHolder.coalType_tv.setText(myOderInfo.getCoalType());
            viewHolder.price_tv.setText(myOderInfo.getPrice());
            viewHolder.count_tv.setText(myOderInfo.getCount());
            viewHolder.totalPrice_tv.setText(myOderInfo.getTotlePrice());
            viewHolder.managerName_tv.setText(myOderInfo.getManagerName());
            viewHolder.managerTel_tv.setText(myOderInfo.getManagerTel());

            // Loads the agent's avatar from the address built in onSuccess.
            LoadingImgUtil.loadimgAnimateOption(myOderInfo.getManagerImg(), viewHolder.manager_img);

            // The listeners keep positions and look the order up in list when tapped, so they read
            // the data present at click time.
            viewHolder.phone_btn.setOnClickListener(new callListener(groupPosition, childPosition));

            viewHolder.manager_img.setOnClickListener(new managerListner(groupPosition, childPosition));

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * View lookups for one group row, stored in the row's tag.
     */
    class GroupHolder {

        TextView statue_tv;
        TextView date;
        TextView productName_tv;
        TextView productPrice_tv;

        ImageView wpdown_img;
    }

    /**
     * View lookups for one child row.
     */
    class ChildHolder {

        TextView seller_tv;
        TextView buyer_tv;
        TextView coalType_tv;
        TextView price_tv;
        TextView count_tv;
        TextView totalPrice_tv;

        ImageView manager_img;
        TextView managerName_tv;
        TextView managerTel_tv;
        ImageView phone_btn;
    }


    /**
     * Opens the agent details screen for the agent of the tapped order.
     */
    class managerListner implements View.OnClickListener {

        private int position;
        private int childposition;

        public managerListner(int position, int childposition) {

            this.position = position;
            this.childposition = childposition;
        }

        @Override
        public void onClick(View v) {

            String managerId = list.get(position).get(childposition).getManagerId();

            Intent intent = new Intent(getActivity(), ManagerDetailsNewActivity.class);

            // The agent id from the reply is passed under Params.MANAGER_ID.
            intent.putExtra(Params.MANAGER_ID, managerId);

            startActivity(intent);
        }
    }

    /**
     * Starts a direct phone call to the agent phone number of the tapped order.
     */
    class callListener implements View.OnClickListener {

        private int position;
        private int childposition;

        public callListener(int position, int childposition) {

            this.position = position;
            this.childposition = childposition;
        }

        @Override
        public void onClick(View v) {

            try {

                // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission.
                Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).get(childposition).getManagerTel()));

                // Without that permission startActivity throws SecurityException, which is caught
                // so the tap does nothing.
                startActivity(call_Intent);

            } catch (SecurityException e) {

            }
        }
    }
}
