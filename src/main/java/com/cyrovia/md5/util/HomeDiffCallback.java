/*
 * Feeds DiffUtil two lists of tile strings and matches tiles by plain string equality, so the home
 * grid's adapter can be updated with moves, inserts and removals instead of a full refresh.
 */
package com.cyrovia.md5.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares the home grid's old and new tile lists (each tile is its key or its JSON text) for DiffUtil.
 */
public class HomeDiffCallback extends DiffUtil.Callback {
    private final List<String> oldItems;
    private final List<String> newItems;

    public HomeDiffCallback(List<String> oldItems, List<String> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity and content share one equals test, so a tile whose text changed shows up as a
        // removal plus an insertion, not as a change.
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}
