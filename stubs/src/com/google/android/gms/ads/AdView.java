// Stand-in for Google Mobile Ads (not the real SDK): a banner ad, see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
