/*
 * A name and URL pair with public mutable fields and no checks.
 */
package app.player.model;

public class UrlEntry {
    public String name;
    public String url;

    public UrlEntry(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
