/*
 * Mutable holder for a key, name, URL and token. The three-argument constructor sets name, URL and
 * token but leaves key null, and the no-argument one leaves every field null.
 */
package app.model.api;

public class UrlInfo {

    public String key;
    public String name;
    public String url;
    public  String token;

    public UrlInfo() {
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UrlInfo(String name, String url,String token) {
        this.name = name;
        this.url = url;
        this.token = token;
    }
}
