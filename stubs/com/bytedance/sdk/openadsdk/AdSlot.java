// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only the members the ad code calls.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId, rewardName, userId;
    boolean supportDeepLink;
    int adCount = 1, rewardAmount, orientation, imageWidth, imageHeight;
    float expressWidth, expressHeight; // dp; 0 = any

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String v) { s.codeId = v; return this; }
        public Builder setSupportDeepLink(boolean v) { s.supportDeepLink = v; return this; }
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { s.expressWidth = w; s.expressHeight = h; return this; }
        public Builder setImageAcceptedSize(int w, int h) { s.imageWidth = w; s.imageHeight = h; return this; }
        public Builder setRewardName(String v) { s.rewardName = v; return this; }
        public Builder setRewardAmount(int v) { s.rewardAmount = v; return this; }
        public Builder setUserID(String v) { s.userId = v; return this; }
        public Builder setOrientation(int v) { s.orientation = v; return this; }
        public AdSlot build() { return s; }
    }
}
