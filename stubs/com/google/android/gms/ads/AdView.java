// Stand-in for the AdMob banner view (library not served); minimal, so that the layouts inflate and the
// view bindings compile. The stand-ins helper owns the full version.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
