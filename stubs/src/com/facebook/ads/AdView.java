// Stand-in for Facebook Audience Network (not the real SDK): a banner that fetches nothing; a
// loaded banner is a plain box with the word "Ad", and a click on it opens the plain ad screen.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdActivity;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loaded) {
                    return;
                }
                if (listener != null) {
                    listener.onAdClicked(AdView.this);
                }
                AdActivity.open(getContext(), new AdActivity.Opener() {
                });
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Reports on the main thread, to the listener set by then.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(AdView.this, new AdError(1001, "No fill"));
                    }
                    return;
                }
                removeAllViews();
                addView(AdActivity.box(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(50 * getResources().getDisplayMetrics().density)));
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                    listener.onLoggingImpression(AdView.this);
                }
            }
        });
    }
}
