// Stand-in for the Google Mobile Ads SDK's banner AdView (19.x): an empty view of the banner's size, read with the
// ad unit id from the layout attributes ads:adSize and ads:adUnitId. A request loads at once; there is no ad to
// show, open or click.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final String adSize;
    private final String adUnitId;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adSize = attrs.getAttributeValue(RES_AUTO, "adSize");
        adUnitId = attrs.getAttributeValue(RES_AUTO, "adUnitId");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adSize) || TextUtils.isEmpty(adUnitId)) {
                listener.onAdFailedToLoad(new LoadAdError(1, "The ad size and ad unit ID must be set", "com.google.android.gms.ads"));
            } else {
                listener.onAdLoaded();
            }
        });
    }

    /** The BANNER size the layouts give: 320 x 50 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(320 * density), widthMeasureSpec), resolveSize(Math.round(50 * density), heightMeasureSpec));
    }
}
