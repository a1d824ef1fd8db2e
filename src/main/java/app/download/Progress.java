/*
 * Holds a current and a total count as public integers, with no checks.
 */
package app.download;

public class Progress {
    public int current;
    public int total;

    public Progress(int current, int total) {
        this.current = current;
        this.total = total;
    }
}
