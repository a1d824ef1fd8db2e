// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb, not served by Maven Central): the
// callers subclass it and hand it to AgentWeb, so it is the platform client itself.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
