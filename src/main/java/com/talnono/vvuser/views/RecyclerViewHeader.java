package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView (both in the same frame): attachTo makes the list
 * leave room for it above its first row and moves it with that row as the list scrolls.
 */
public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView list;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(final RecyclerView list) {
        if (this.list == list) {
            return;
        }
        this.list = list;
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? getHeight() : 0;
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                follow();
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (b - t != ob - ot) {
                    list.invalidateItemDecorations();
                }
            }
        });
        list.invalidateItemDecorations();
    }

    /** Puts the header right above the first row, or out of sight once that row has scrolled away. */
    private void follow() {
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        View first = lm == null ? null : lm.findViewByPosition(0);
        setTranslationY(first == null ? -getHeight() : lm.getDecoratedTop(first));
    }
}
