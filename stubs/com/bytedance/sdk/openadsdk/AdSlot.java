/*
 * Stand-in for the TT/CSJ ad request (com.bytedance.sdk.openadsdk.AdSlot), which no registry here
 * serves: the builder keeps the values TTAdImpl sets.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The SDK's AdSlot exposes getters such as getCodeId; this one keeps package-private fields
 * without getters.
 */
public class AdSlot {
    String codeId;
    boolean supportDeepLink;
    String userID;
    String mediaExtra;
    String rewardName;
    int rewardAmount;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
