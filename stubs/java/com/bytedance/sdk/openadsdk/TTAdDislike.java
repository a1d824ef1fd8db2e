// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds, no ad is ever delivered.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
