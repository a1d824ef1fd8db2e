/*
 * Holds a flag and a string; with no constructor they start false and null.
 */
package app.cache.result;

/**
 * EventBus payload: a text found on a page, and whether it was picked.
 */
public class FlaggedText {
    public boolean selected;
    public String text;
}
