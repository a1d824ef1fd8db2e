/*
 * Pairs an int index with a label string; the constructor fills both public fields.
 */
package app.cache.store.model;

/**
 * A tab entry: a string resource index and the label (directory) it stands for.
 */
public class IndexedLabel {
    public int index;
    public String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
