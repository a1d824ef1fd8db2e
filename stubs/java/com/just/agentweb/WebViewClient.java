// Stand-in for AgentWeb's WebViewClient (com.just.agentweb, not served by Maven Central): the
// callers subclass it and hand it to a plain android.webkit.WebView or to AgentWeb, so it is the
// platform client itself.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
