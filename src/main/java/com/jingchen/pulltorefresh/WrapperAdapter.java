/*
 * Marks an adapter that wraps another RecyclerView adapter and hands out the inner one.
 */
package com.jingchen.pulltorefresh;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {
    public RecyclerView.Adapter getWrappedAdapter();
}
