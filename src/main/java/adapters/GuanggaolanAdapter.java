package adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless ad banner: page n shows image n % size. The caller starts in the middle of the range.
 */
public class GuanggaolanAdapter extends PagerAdapter {
    private List<ImageView> list;

    public GuanggaolanAdapter(List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages, which also keeps instantiateItem from a modulo by zero;
        // otherwise the count has no practical end.
        return list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 images, page 7 shows image 7 % 3 = 1.
        ImageView imageView = list.get(position % list.size());
        // The same image serves several pages, so it moves to the page being created.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Left in place: the view may already show another page.
    }

}
