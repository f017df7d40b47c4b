// Stand-in for the Google Mobile Ads banner view: an empty frame that keeps its request and reports "loaded".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** The request of the last loadAd, null before it and after a(). */
    public AdRequest request;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing is fetched: the listener, as set when the main thread gets to it, hears "loaded". */
    public void loadAd(final AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && AdView.this.request == request) listener.e();
            }
        });
    }

    /** Destroys the banner: drops its request and listener. */
    public void a() {
        request = null;
        listener = null;
    }
}
