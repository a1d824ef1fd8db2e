/*
 * Pairs a list of items of any type with a label string for one EventBus post; the constructor
 * stores the given list itself and makes no copy.
 */
package app.cache.result;

import java.util.ArrayList;

/**
 * EventBus payload: the items found on a page and the page's label (title).
 */
public class LabeledList<T> {
    public ArrayList<T> items;
    public String label;

    public LabeledList(ArrayList<T> items, String label) {
        this.items = items;
        this.label = label;
    }
}
