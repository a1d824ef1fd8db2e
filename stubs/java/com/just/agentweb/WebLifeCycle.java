// Stand-in for AgentWeb's WebLifeCycle (com.just.agentweb, not served by Maven Central): the page
// owner's onDestroy releases AgentWeb's WebView.
package com.just.agentweb;

/**
 * This stub declares only onDestroy, whereas AgentWeb's WebLifeCycle also has onPause and onResume
 * for pausing and resuming the WebView.
 */
public interface WebLifeCycle {
    void onDestroy();
}
