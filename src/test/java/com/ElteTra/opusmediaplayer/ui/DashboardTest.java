/*
 * Robolectric tests of the main screen's frame: the first start without storage access, the
 * drawer's tab switching and store links, and the bottom bar with its popup menu. Each test starts
 * MainActivity through Screen over a temporary storage folder. It then reads the intents the
 * activity starts from the shadow's queue, oldest first.
 */
package com.ElteTra.opusmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ElteTra.opusmediaplayer.R;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Takes the oldest recorded start off the queue and returns its data URI, so calls must match
     * starts one for one; with none recorded, it fails on null.
     */
    private static Uri nextUri(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void firstStartShowsDashboardAsksForStorageAndFallsBackToFacebookBanner() {
        // Passing false leaves the storage permissions ungranted, so the screen has to ask for
        // them.
        MainActivity activity = Screen.start(storage.getRoot(), false);

        // Only the first entry of the last request is checked.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        for (int id : new int[]{R.id.drawer_layout, R.id.nav_view, R.id.rate_btm, R.id.setting_btm, R.id.more_btm}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.VISIBLE, activity.homelayout.getVisibility());
        assertEquals(View.GONE, activity.recentlayout.getVisibility());
        // home2 is the selected Home icon and ic_history_black_24dp the unselected Recent one; the
        // drawer test shows them swapping.
        assertEquals(R.drawable.home2, Screen.drawable(activity.home));
        assertEquals(R.drawable.ic_history_black_24dp, Screen.drawable(activity.recent));
        // the Google banner has failed: a Facebook banner takes its place
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void drawerSwitchesTabsAndOpensStorePages() {
        MainActivity activity = Screen.start(storage.getRoot(), true);
        activity.menu_btn.performClick();
        // The drawer opens through posted work, so the main looper runs before the drawer is
        // checked.
        Screen.settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // a frame's draw runs the drawer's slide; Robolectric draws none
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item shows only its own layout; the chosen tab gets its second icon, and
        // Home shows home1 while another tab is chosen.
        menu.performIdentifierAction(R.id.favriouts, 0);
        assertEquals(View.VISIBLE, activity.favrioutslayout.getVisibility());
        assertEquals(View.GONE, activity.homelayout.getVisibility());
        assertEquals(R.drawable.ic_favorite_black_24dp2, Screen.drawable(activity.favriouts));
        assertEquals(R.drawable.home1, Screen.drawable(activity.home));
        menu.performIdentifierAction(R.id.recent, 0);
        assertEquals(View.VISIBLE, activity.recentlayout.getVisibility());
        assertEquals(R.drawable.ic_history_black_24dp2, Screen.drawable(activity.recent));
        menu.performIdentifierAction(R.id.home, 0);
        assertEquals(View.VISIBLE, activity.homelayout.getVisibility());
        assertEquals(R.drawable.home2, Screen.drawable(activity.home));

        // Before activity checking is on, Robolectric records a start even when nothing handles
        // it, so the market link can be read here.
        menu.performIdentifierAction(R.id.m2, 0);
        assertEquals("market://details?id=com.ElteTra.ziprarfileextractor", nextUri(activity).toString());
        // with no store app, Rate us and More apps open the web pages
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // the app links start nothing and the app stays up
        for (int link : new int[]{R.id.m1, R.id.m2, R.id.m3}) {
            menu.performIdentifierAction(link, 0);
        }
        // After all three links the queue is empty: none of their starts was recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A made-up browser activity answers exactly the two web intents below, so only those
        // resolve while the market links still do not.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String web : new String[]{"https://play.google.com/store/apps/details?id=com.ElteTra.opusmediaplayer",
                "http://play.google.com/store/search?q=pub:ExamplePublisher"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        menu.performIdentifierAction(R.id.rate_us, 0);
        // Rate us falls back to its web page; only the scheme is checked.
        assertEquals("https", nextUri(activity).getScheme());
        menu.performIdentifierAction(R.id.moreapps, 0);
        assertEquals("http://play.google.com/store/search?q=pub:ExamplePublisher", nextUri(activity).toString());
    }

    @Test
    public void bottomBarRatesAndItsPopupStartsEachIntent() {
        // With storage granted, the bottom bar's rate button and the popup's Rate us record the
        // same market link.
        MainActivity activity = Screen.start(storage.getRoot(), true);
        activity.findViewById(R.id.rate_btm).performClick();
        assertEquals("market://details?id=com.ElteTra.opusmediaplayer", nextUri(activity).toString());

        activity.findViewById(R.id.more_btm).performClick();
        // The popup comes from Robolectric's record of the latest one, and its items fire without
        // it being shown.
        Menu popup = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        popup.performIdentifierAction(R.id.rate_us, 0);
        assertEquals("market://details?id=com.ElteTra.opusmediaplayer", nextUri(activity).toString());
        popup.performIdentifierAction(R.id.moreapps, 0);
        assertEquals("market://search?q=pub:ExamplePublisher", nextUri(activity).toString());
        popup.performIdentifierAction(R.id.feedback, 0);
        // Feedback and share start a wrapping intent whose EXTRA_INTENT holds the real one; the
        // email check reads its first recipient.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        popup.performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the app's store page link; what comes before it is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=com.ElteTra.opusmediaplayer"));
    }
}
