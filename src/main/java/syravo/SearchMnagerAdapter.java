/*
 * Fills manager search result rows with an avatar image, the manager's name and the introduction
 * text, reusing recycled rows through a tagged holder.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.SearchMnagerinfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;

public class SearchMnagerAdapter extends MyBaseAdapter {
    private List<SearchMnagerinfo> list;
    private Context context;
    /**
     * Reassigned on every getView, so it only holds the holder of the row currently being bound.
     */
    private ViewHolder viewHolder = null;

    public SearchMnagerAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows lacking a holder tag are inflated fresh and tagged, so the cast that follows always
        // succeeds.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.searchmanagerlist_item, null);
            viewHolder.header_img = (ImageView) convertView.findViewById(R.id.searchmanagerlist_img);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.searchmanagerlist_name);
            viewHolder.area_tv = (TextView) convertView.findViewById(R.id.searchmanagerlist_area);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        SearchMnagerinfo searchMnagerinfo = list.get(position);
        // Avatars are loaded through loadimgAnimateOption rather than the Option2 variant used for
        // company logos, with the stored path passed unchanged.
        LoadingImgUtil.loadimgAnimateOption(searchMnagerinfo.getImg_path(), viewHolder.header_img);
        viewHolder.name_tv.setText(searchMnagerinfo.getName());
        // area_tv displays the item's introduction text; no separate area value is read.
        viewHolder.area_tv.setText(searchMnagerinfo.getIntroduction());
        return convertView;
    }

    class ViewHolder {
        ImageView header_img;//头像图片
        TextView name_tv, area_tv;//经理名字

    }
}
