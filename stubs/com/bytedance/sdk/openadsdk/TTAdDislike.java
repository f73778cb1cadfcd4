// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only the members the ad code calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);
        void onCancel();
    }
}
