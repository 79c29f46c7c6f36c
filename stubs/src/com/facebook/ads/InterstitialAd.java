// Stand-in for Facebook Audience Network (not the real SDK): a full-screen ad that fetches
// nothing; show() opens the plain ad screen (com.google.android.gms.ads.AdActivity stand-in).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    // Reports on the main thread, to the listener set by then.
    public void loadAd() {
        // Nothing is requested from a network, unlike the Audience Network SDK, which asks its
        // servers and can fail for other reasons. Here any non-empty placement id loads on the
        // next main-thread turn, and only a null or empty one fails, with error code 1001.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    // An ad is shown once.
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdActivity.open(context, new AdActivity.Opener() {
            @Override
            public void onTap() {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }
}
