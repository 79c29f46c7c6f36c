// Stand-in for Google Mobile Ads (not the real SDK): a view-based ad that fetches nothing;
// a loaded ad is a plain box with the word "Ad", and a click on it opens AdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public BaseAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loaded) {
                    return;
                }
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                }
                AdActivity.open(getContext(), new AdActivity.Opener() {
                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Reports on the main thread, to the listener set by then.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The Google Mobile Ads SDK throws IllegalStateException when loadAd is called
                // before both ad size and ad unit id are set. This stub instead reports failure
                // code 0 for a missing id and falls back to BANNER for a missing size.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0);
                    }
                    return;
                }
                AdSize size = adSize != null ? adSize : AdSize.BANNER;
                removeAllViews();
                addView(AdActivity.box(getContext()), new LayoutParams(
                        dp(size.getWidth()), dp(size.getHeight())));
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
