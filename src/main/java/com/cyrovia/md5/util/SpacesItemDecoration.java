/*
 * Gives every item of a RecyclerView the same pixel inset on all four sides.
 */
package com.cyrovia.md5.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same gap (in px) on every side of each item of a list or grid.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their own inset, so two items sit 2 × space apart while the list
        // edges get only space; space 8 gives a 16 px gap.
        outRect.set(space, space, space, space);
    }
}
