/*
 * Shows each news item as a single line of text, with the publish time tinted in the h_red color
 * and the title following directly after it.
 */
package syravo;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.NewsInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class MainNewsListAdapter extends MyBaseAdapter{
    private List<NewsInfo> list;
    private Context context;

    public MainNewsListAdapter(Context context, List list) {
        super(context, list);
        this.list=list;
        this.context=context;
    }

    @Override    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // A recycled row is reused only when it carries a holder tag. Otherwise a new row is
        // inflated and tagged, so the getTag call below always yields a holder.
        if(convertView==null||convertView.getTag()==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.newmainlist_item,null);
            viewHolder.text_tv= (TextView) convertView.findViewById(R.id.miannewslist_text);
            convertView.setTag(viewHolder);
        }
        viewHolder= (ViewHolder) convertView.getTag();
        NewsInfo newsInfo=list.get(position);
        String date=newsInfo.getPublishtime();
        String title=newsInfo.getTitle();
        // The span covers indices 0 to date.length(), so only the leading publish time is colored.
        // For example, with a 5-character time and a 12-character title, characters 0–4 are tinted
        // and 5–16 keep the default color. getPublishtime must not be null, since its length is
        // taken.
        SpannableStringBuilder stringBuilder=new SpannableStringBuilder(date+title);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.h_red));
        stringBuilder.setSpan(foregroundColorSpan,0,date.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.text_tv.setText(stringBuilder);
        return convertView;
    }


    class ViewHolder{
        TextView text_tv;
    }
}
