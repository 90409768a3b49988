/*
 * Fills company search result rows with each company's logo, name, province and place, reusing
 * recycled rows through a holder stored as the view tag.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.SearchCompanyInfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;

public class SearchCompanyAdapter extends MyBaseAdapter {
    /**
     * Shared across calls and overwritten on each getView, so it only ever refers to the row being
     * bound at that moment.
     */
    private ViewHolder viewHolder = null;//内部类
    private Context context;
    private List<SearchCompanyInfo> list;

    public SearchCompanyAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row without a holder tag is treated like a missing row and rebuilt, which guarantees
        // the tag read below is a holder.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.searchcompanylist_item, null);
            viewHolder.company_img = (ImageView) convertView.findViewById(R.id.searchcompanylist_img);
            viewHolder.company_name = (TextView) convertView.findViewById(R.id.searchcompanylist_name);
            viewHolder.company_province = (TextView) convertView.findViewById(R.id.searchcompanylist_province);
            viewHolder.company_place = (TextView) convertView.findViewById(R.id.searchcompanylist_place);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        SearchCompanyInfo searchCompanyInfo = list.get(position);
        viewHolder.company_name.setText(searchCompanyInfo.getCompany_name());
        viewHolder.company_province.setText(searchCompanyInfo.getProvince());
        viewHolder.company_place.setText(searchCompanyInfo.getCompany_place());
        // The image path is passed to LoadingImgUtil exactly as stored, with no host prefix added.
        // The logo is reloaded on every bind, so a recycled row gets this company's image rather
        // than the previous one.
        LoadingImgUtil.loadimgAnimateOption2(searchCompanyInfo.getImg_path(), viewHolder.company_img);
        return convertView;
    }

    class ViewHolder {
        ImageView company_img;//公司logo
        TextView company_name, company_province, company_place;

    }
}
