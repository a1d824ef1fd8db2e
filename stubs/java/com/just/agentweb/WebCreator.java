// Stand-in for AgentWeb's WebCreator (com.just.agentweb, not served by Maven Central): gives the
// callers the WebView that AgentWeb put into their parent view.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
