/*
 * Wraps one int for an EventBus post; the constructor sets the public field.
 */
package app.cache.result;

/**
 * EventBus payload carrying a count (VideoSniffer posts the number of links found).
 */
public class IntResult {
    public int count;

    public IntResult(int count) {
        this.count = count;
    }
}
