// Stand-in for the Google Mobile Ads SDK (no registry here serves it): no network and no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// An empty banner: it loads nothing and shows nothing.
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
