// Stand-in for okhttputils' GetBuilder (com.zhy.http.okhttp.request, not served by Maven Central):
// collects the URL of a GET request.
package com.zhy.http.okhttp.request;

public final class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url);
    }
}
