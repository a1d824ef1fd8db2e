/*
 * Reserves a gap under each list row and paints a filled rectangle of the configured colour into
 * it. RecyclerView calls getItemOffsets for each child to size the gap and onDraw before it draws
 * the children. Both ask hasDivider, so space is reserved and painted for exactly the same rows.
 * The settings are copied from LinearBuilder once and never change afterwards.
 */
package com.qunxun.baselib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the rows of a vertical list: a thickness, a colour, an inset on both sides, and
 * optionally a line under the last row too.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;
    private final float dividerSize;
    private final boolean includeLastDivider;
    /**
     * The colour is set once in the constructor; with no setColor call the builder's colour is 0,
     * which as an ARGB int is fully transparent.
     */
    private final Paint paint = new Paint();

    private LinearItemDecoration(LinearBuilder builder) {
        padding = builder.padding;
        dividerSize = builder.dividerSize;
        includeLastDivider = builder.includeLastDivider;
        paint.setColor(builder.color);
    }

    /**
     * A row gets a line unless the adapter no longer knows it (NO_POSITION, as for a view being
     * removed) or it is the last of state.getItemCount() rows while includeLastDivider is off;
     * with 5 items, positions 0 to 3 get one.
     */
    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && (includeLastDivider || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasDivider(view, parent, state)) {
            // Offsets are whole pixels, so the thickness is rounded up: 0.5f reserves 1 px and
            // 1.2f reserves 2, never less than the line drawn.
            outRect.bottom = (int) Math.ceil(dividerSize);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both ends sit inside the list's own padding and then the builder's inset, so a 1080 px
        // list with 16 px padding on each side and a 24 px inset draws from 40 to 1040.
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;
            // Adding translationY keeps the line under its row while an item animation moves the
            // row; the rectangle fills the gap reserved in getItemOffsets.
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(left, top, right, top + dividerSize, paint);
        }
    }

    public static class LinearBuilder {
        private int padding;
        private float dividerSize = 1f;
        private int color;
        private boolean includeLastDivider;

        public LinearBuilder(Context context) {
        }

        /** Inset of the line from both sides, px. */
        public LinearBuilder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /** Thickness of the line, px. */
        public LinearBuilder setDividerSize(float size) {
            dividerSize = size;
            return this;
        }

        public LinearBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public LinearBuilder setIncludeLastDivider(boolean include) {
            includeLastDivider = include;
            return this;
        }

        public LinearItemDecoration build() {
            return new LinearItemDecoration(this);
        }
    }
}
