// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: every load answers no fill
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Always reports NO_FILL, where the library can load an ad whose getters return assets.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {}

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
