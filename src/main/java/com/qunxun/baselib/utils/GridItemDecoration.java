/*
 * Computes per-item offsets for a GridLayoutManager list so that every column keeps the same
 * width, gaps between columns equal horizontalSpacing and gaps between rows equal verticalSpacing;
 * onDraw then fills those offset strips with the divider colour. All settings come from
 * GridBuilder and are fixed once built; getItemOffsets and onDraw only read them.
 */
package com.qunxun.baselib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid list: a horizontal gap between columns, a vertical gap (divider height) between rows,
 * optional outer edges, an optional first row (header) left out, optional space after the last row. The gaps are
 * painted in the divider colour.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int edgeSpacing;
    private final boolean includeEdge;
    private final boolean skipFirstRow;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(GridBuilder builder) {
        horizontalSpacing = builder.horizontalSpacing;
        verticalSpacing = builder.verticalSpacing;
        // An edge spacing that was never set (-1) falls back to the horizontal spacing.
        edgeSpacing = builder.edgeSpacing < 0 ? builder.horizontalSpacing : builder.edgeSpacing;
        includeEdge = builder.includeEdge;
        skipFirstRow = builder.skipFirstRow;
        showLastLine = builder.showLastLine;
        paint.setColor(builder.color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed (NO_POSITION) and non-grid layout managers get no offsets.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) return;
        // Only the item at adapter position 0 is left without offsets, whatever its span.
        if (skipFirstRow && position == 0) return;
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanCount = manager.getSpanCount();
        int column = lookup.getSpanIndex(position, spanCount);
        // With skipFirstRow, the row count starts after position 0's span group, so the first grid
        // row after a full-width header at position 0 is treated as row 0.
        int row = lookup.getSpanGroupIndex(position, spanCount) - (skipFirstRow ? 1 : 0);
        int count = state.getItemCount();
        // True when this item shares a span group with the last adapter item.
        boolean lastRow = lookup.getSpanGroupIndex(count - 1, spanCount) == lookup.getSpanGroupIndex(position, spanCount);
        if (includeEdge) {
            // Each column gets the same left + right total, so widths stay equal. With spanCount
            // 3, horizontal 30 and edge 30, the pairs are (30,10), (20,20), (10,30): the outer
            // edges get 30 and each gap gets 10 + 20 = 30.
            outRect.left = edgeSpacing + column * (horizontalSpacing - 2 * edgeSpacing) / spanCount;
            outRect.right = horizontalSpacing - edgeSpacing - (column + 1) * (horizontalSpacing - 2 * edgeSpacing) / spanCount;
            // Row gaps come only from the top of the lower row; the first row gets the edge
            // instead.
            outRect.top = row == 0 ? edgeSpacing : verticalSpacing;
            outRect.bottom = lastRow && showLastLine ? edgeSpacing : 0;
        } else {
            // Without edges, the gaps still sum to horizontalSpacing: spanCount 3 and spacing 30
            // give (0,20), (10,10), (20,0).
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            outRect.top = row == 0 ? 0 : verticalSpacing;
            outRect.bottom = lastRow && showLastLine ? verticalSpacing : 0;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Alpha 0 covers a builder whose color was never set, since the colour then stays 0.
        if (paint.getAlpha() == 0) return;
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds minus the child's own rectangle are the offsets; the four
            // rectangles fill the strips above, below, left and right of the child.
            parent.getDecoratedBoundsWithMargins(child, offsets);
            c.drawRect(offsets.left, offsets.top, offsets.right, child.getTop(), paint);
            c.drawRect(offsets.left, child.getBottom(), offsets.right, offsets.bottom, paint);
            c.drawRect(offsets.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), offsets.right, child.getBottom(), paint);
        }
    }

    public static class GridBuilder {
        private final Context context;
        private int color;
        private int horizontalSpacing;
        private int verticalSpacing;
        private int edgeSpacing = -1;
        private boolean includeEdge;
        private boolean skipFirstRow;
        private boolean showLastLine;

        public GridBuilder(Context context) {
            this.context = context;
        }

        /** The divider colour, as a colour resource. */
        public GridBuilder color(int colorRes) {
            // Takes a colour resource id, resolved here, not an ARGB value.
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public GridBuilder setSpacing(int horizontal, int vertical) {
            horizontalSpacing = horizontal;
            verticalSpacing = vertical;
            return this;
        }

        public GridBuilder setDividerHeight(int height) {
            verticalSpacing = height;
            return this;
        }

        public GridBuilder setEdgeSpacing(int spacing) {
            edgeSpacing = spacing;
            // Also turns edges on, so a later setIncludeEdge(false) turns them off again; the call
            // order matters.
            includeEdge = true;
            return this;
        }

        public GridBuilder setIncludeEdge(boolean include) {
            includeEdge = include;
            return this;
        }

        /** The first row (a header) gets no spacing. */
        public GridBuilder setSkipFirstRow(boolean skip) {
            skipFirstRow = skip;
            return this;
        }

        public GridBuilder setShowLastLine(boolean show) {
            showLastLine = show;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
