/*
 * Binds ArticleInfo items to list rows: each call reuses the offered row or inflates article_item,
 * then writes the title and date of the item at that position into the row's two text views.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.ArticleInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Article rows of the price-index screen: title and date.
 */
public class ArticleAdapter extends MyBaseAdapter {
    private Context context;
    private List<ArticleInfo> list;

    public ArticleAdapter(Context context, List<ArticleInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse; a reused row has both texts
        // overwritten below, so no stale text stays on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_item, null);
        }
        ArticleInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.articleitem_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.articleitem_date)).setText(info.getDate());
        return convertView;
    }

}
