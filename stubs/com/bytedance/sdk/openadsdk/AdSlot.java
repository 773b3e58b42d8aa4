package com.bytedance.sdk.openadsdk;

/** Plain stand-in for the ad SDK's request: the code id and the accepted size. */
public class AdSlot {
    final String codeId;
    final float width;
    final float height;

    private AdSlot(Builder builder) {
        codeId = builder.mCodeId;
        width = builder.mWidth;
        height = builder.mHeight;
    }

    public static class Builder {
        private String mCodeId;
        private float mWidth;
        private float mHeight;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * The SDK keeps image and express sizes apart; this stub stores the image size as the
         * express size.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return setExpressViewAcceptedSize(width, height);
        }

        /** The stand-in always answers with one ad. */
        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
