// Stand-in for the Google Mobile Ads full-screen ad screen (not the real SDK): a plain box with
// the word "Ad". A tap on it reports a click to whoever opened it; finishing reports the close.
// The Facebook Audience Network stand-in opens it too.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {

    // What the opener of the screen is told.
    public abstract static class Opener {
        public void onTap() {
        }

        public void onClose() {
        }
    }

    private static Opener pending;

    private Opener opener;
    private boolean closed;

    public static void open(Context context, Opener opener) {
        synchronized (AdActivity.class) {
            pending = opener;
        }
        context.startActivity(new Intent(context, AdActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // The plain "Ad" box shown by every loaded ad.
    public static TextView box(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.DKGRAY);
        return box;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (AdActivity.class) {
            opener = pending;
            pending = null;
        }
        TextView box = box(this);
        box.setTextSize(48);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opener != null) {
                    opener.onTap();
                }
            }
        });
        setContentView(box);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed) {
            closed = true;
            if (opener != null) {
                opener.onClose();
            }
        }
    }
}
