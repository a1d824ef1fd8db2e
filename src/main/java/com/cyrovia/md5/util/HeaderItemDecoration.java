/*
 * hasDivider decides per child, and the same answer is used both to reserve space in
 * getItemOffsets and to paint in onDraw, so the two agree. RecyclerView positions are mapped to
 * data indexes by subtracting the adapter's header views. Header views, footers and positions
 * outside the data get nothing. Until setDrawable is called, no divider space is reserved and
 * nothing is drawn.
 */
package com.cyrovia.md5.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * Divider between the rows of a section list: drawn below each content row, not below a header row, nor below
 * the last row of a section (the next header sets the sections apart).
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    /**
     * RecyclerView.VERTICAL puts the divider below each row; any other value puts it to the right.
     */
    private final int orientation;
    private final BaseSectionQuickAdapter adapter;
    private Drawable divider;

    public HeaderItemDecoration(Context context, int orientation, BaseSectionQuickAdapter adapter) {
        this.context = context;
        this.orientation = orientation;
        this.adapter = adapter;
    }

    public void setDrawable(Drawable drawable) {
        this.divider = drawable;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // For example, with one header view, list position 3 is data index 2. A child being
        // removed reports NO_POSITION (-1), which comes out negative and is rejected below.
        int position = parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
        if (divider == null || position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        if (((SectionEntity) adapter.getData().get(position)).isHeader) {
            return false;
        }
        // The last data row never gets a divider, nor does a row followed by a header. For data H,
        // A, B, H, C only A gets one: B is followed by a header and C is last.
        return position + 1 < adapter.getData().size() && !((SectionEntity) adapter.getData().get(position + 1)).isHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            // Reserves exactly the drawable's intrinsic height below the row, the same band onDraw
            // paints.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for the rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                // The divider fills the band just under the child and spans the parent's width
                // inside its padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
