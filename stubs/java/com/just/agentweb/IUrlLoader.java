// Stand-in for AgentWeb's IUrlLoader (com.just.agentweb, not served by Maven Central): loads a URL,
// with or without extra request headers, into AgentWeb's WebView.
package com.just.agentweb;

import java.util.Map;

public interface IUrlLoader {
    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> headers);
}
