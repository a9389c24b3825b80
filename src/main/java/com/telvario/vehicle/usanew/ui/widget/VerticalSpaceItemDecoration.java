/*
 * Gives each RecyclerView item a bottom offset of the given number of pixels and sets no other
 * side of the offset rectangle.
 */
package com.telvario.vehicle.usanew.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a vertical gap (in pixels) below each item.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public VerticalSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // There is no position check, so the last item also gets the gap below it.
        outRect.bottom = mSpace;
    }
}
