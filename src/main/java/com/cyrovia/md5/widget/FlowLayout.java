/*
 * Places child TextView tags in left-to-right rows: onMeasure walks the children to count the rows
 * that fit the given width and add up their heights, and onLayout applies the same wrap rule to
 * position them. The spacing value (8 dp in pixels) is both the gap between tags and the gap
 * between rows.
 */
package com.cyrovia.md5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its tags out left to right and wraps to a new row when a row is full. setListData adds one
 * tag per text; a tap on a tag hands its text to the OnTagClickListener.
 */
public class FlowLayout extends ViewGroup {
    private OnTagClickListener onTagClickListener;
    private final int spacing;

    public interface OnTagClickListener {
        void onTagClick(String text);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void clearTags() {
        removeAllViews();
    }

    /**
     * Appends to the existing tags, so call clearTags first to replace them; the listener field is
     * read at tap time, so a listener set later still receives taps.
     */
    public void setListData(List<String> list) {
        for (String text : list) {
            TextView tag = new TextView(getContext());
            tag.setText(text);
            tag.setPadding(spacing, spacing / 2, spacing, spacing / 2);
            tag.setBackgroundColor(0xFFE0E0E0);
            tag.setTextColor(0xFF212121);
            tag.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(text);
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps: all tags share one row and the width is that
        // row's width plus padding.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only a row that already holds a tag, so an over-wide tag gets a row of its
            // own. E.g. maxWidth 300, spacing 20, tags 120, 120, 100: x goes 0, 140, 280, then 280
            // + 100 > 300 starts a new row.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // x carries the gap after the last tag, which is taken off to get the row's width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // When the width is bounded, the whole available width is taken even if the tags are
        // narrower.
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure in padded coordinates, so both passes break rows at the
            // same tags for the same width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
