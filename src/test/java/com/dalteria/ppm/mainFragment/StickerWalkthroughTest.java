/*
 * Robolectric tests of the sticker walkthrough in MainActivity's parking menu, which is opened
 * through an intent extra. Page 0 must show the request panel and later pages their step. The
 * request dialog posts the device's ANDROID_ID, then closes and toasts the server's message on
 * success, or stays open with the error on a 412. An answer that arrives after the user has moved
 * to another page must show nothing. page builds the activity once per test and reuses it
 * afterwards.
 */
package com.dalteria.ppm.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.ppm.R;
import com.dalteria.ppm.activity.MainActivity;
import com.dalteria.ppm.mainFragment.parking.Fragment.ScreenSlidePageFragment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerWalkthroughTest extends ScreenTestSupport {
    MainActivity menu;

    /** Shows the walkthrough's page in MainActivity's parking menu. */
    View page(int number) {
        // Kept in the field, so later page calls in the same test move the same pager.
        menu = menu != null ? menu : Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("com.posytron.atam.to.parking_menu", true)).setup().get();
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(number, false);
        settle();
        // Every fragment is treated as a ScreenSlidePageFragment, and the one with the matching
        // page number supplies the view; with no match the result is null.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (((ScreenSlidePageFragment) fragment).getPageNumber() == number) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void pagesShowTheRequestPanelOrTheirStep() {
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.step_0).getVisibility());
        View step3 = page(3);
        assertEquals(View.GONE, step3.findViewById(R.id.step_0).getVisibility());
        assertEquals(app.getString(R.string.step_3_title), ((TextView) step3.findViewById(R.id.title)).getText());
    }

    AlertDialog request() {
        page(0).findViewById(R.id.send_sticker).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In this flow the dialog's switch is hidden and the confirm button shows the request
        // label.
        assertEquals(View.GONE, dialog.findViewById(R.id.Switch).getVisibility());
        Button confirm = dialog.findViewById(R.id.confirm);
        assertEquals(app.getString(R.string.request), confirm.getText());
        confirm.performClick();
        settle();
        return dialog;
    }

    @Test
    public void anAcceptedRequestClosesTheDialogAndShowsTheMessage() throws Exception {
        respond("/api/v2/sticker", 200, "{\"message\":\"Your sticker is on its way\"}");
        // Fixing ANDROID_ID makes the posted form body predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AlertDialog dialog = request();
        assertEquals("Your sticker is on its way", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // takeRequest returns the server's first recorded request, which must be the sticker post
        // with body udid=device-1.
        assertEquals("udid=device-1", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void aRefusedRequestShowsTheErrorAndKeepsTheDialog() {
        respond("/api/v2/sticker", 412, "{\"error\":\"Already requested from this device\"}");
        AlertDialog dialog = request();
        assertEquals("Already requested from this device", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anAnswerAfterLeavingThePageIsDropped() {
        // The body is delayed 3 s, so the answer arrives only after the user has moved to page 3.
        responses.put("/api/v2/sticker", new MockResponse().setBody("{\"message\":\"late\"}").setBodyDelay(3, TimeUnit.SECONDS));
        request();
        // After confirming, the latest dialog is the progress dialog that stays up while the
        // request is pending.
        var progress = ShadowAlertDialog.getLatestDialog();
        page(3);
        waitFor(() -> !progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
