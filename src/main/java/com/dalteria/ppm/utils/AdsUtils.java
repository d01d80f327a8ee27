/*
 * Fills a native ad's text into a prepared layout and then attaches the ad to the view.
 */
package com.dalteria.ppm.utils;

import android.widget.Button;
import android.widget.TextView;

import com.dalteria.ppm.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsUtils {
    /** Fills the native ad view's headline, body and call to action and hands it the ad. */
    public static void populateNativeAdView(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
        // The layout must contain ad_headline and ad_body as TextViews and ad_call_to_action as a
        // Button, or the casts below fail.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Comes last so the SDK finds the asset views already registered when it takes the ad.
        adView.setNativeAd(nativeAd);
    }
}
