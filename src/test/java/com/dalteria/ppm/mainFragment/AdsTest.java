/*
 * Robolectric tests of the ad slot on the map screen. Each test starts the app at the piazza fix
 * while the mock backend serves one ad of a given typology, then checks which view shows it. The
 * image case also serves a banner file, checks that a tap launches a tracking URL wrapping the
 * encoded banner link, and waits for analytics view and click hits. A failing ad service must
 * leave a placeholder drawable.
 */
package com.dalteria.ppm.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteria.ppm.R;

import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ScreenTestSupport {
    /** Starts the app with the backend's ad of that typology (null: the ad service fails). */
    View showAd(String typology) {
        // The key is a regex for ScreenTestSupport's dispatcher, hence the escaped question mark.
        // Its lat and lng equal PIAZZA_LAT and PIAZZA_LNG, so a request made from another fix
        // would get a 404. With null typology the body still names a typology, but the 500 status
        // is what the test relies on.
        respond("/api/v2/adv\\?screen=around&lat=38.358761&lng=15.849208", typology == null ? 500 : 200, "{\"id\":\"7\",\"typology\":\"" + typology
                + "\",\"bannerImageUrl\":\"http://127.0.0.1:8089/banner.png\",\"bannerLink\":\"https://example.org/pass?a=1&b=2\"}");
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        return fragment.getView();
    }

    @Test
    public void imageAdShowsTheServedBannerAndItsTapOpensTheTrackingUrl() throws Exception {
        // Path.of resolves against the test's working directory.
        responses.put("/banner.png", new MockResponse()
                .setBody(new Buffer().write(Files.readAllBytes(Path.of("stubs/server/banner.png")))));
        ImageView banner = showAd("image").findViewById(R.id.banner);
        waitFor(() -> banner.getDrawable() != null);
        // The test expects the served banner.png to decode 320 px wide, which tells it apart from
        // the placeholder.
        assertEquals(320, banner.getDrawable().getIntrinsicWidth());
        banner.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        waitFor(() -> sentHit("el=aroundAdvView/7") && sentHit("el=aroundAdvClick/7"));
        // The redirect target is percent-encoded (':' to %3A, '/' to %2F, '?' to %3F, '=' to %3D,
        // '&' to %26) and is followed by udid, whose value is not checked.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(
                "http://127.0.0.1:8089/api/v2/adv/tracking/7/around?redirectTo=https%3A%2F%2Fexample.org%2Fpass%3Fa%3D1%26b%3D2&udid="));
    }

    @Test
    public void nativeAdFillsTheNativeView() {
        View root = showAd("nativeAdmob");
        assertEquals(View.VISIBLE, root.findViewById(R.id.native_ad_view).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.ad_headline)).getText().length() > 0);
    }

    @Test
    public void admobShowsTheBannerAdView() {
        View root = showAd("admob");
        assertEquals(View.VISIBLE, root.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adServiceErrorShowsThePlaceholder() {
        ImageView banner = showAd(null).findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // getCreatedFromResId shows which resource the drawable was built from.
        assertEquals(R.drawable.ads_placeholder, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }
}
