/*
 * Robolectric tests that sign in to the home screen, open its side menu and check each entry
 * against the stub server's store and config. Most tests go through home(), which creates an
 * account, grants location, signs in and opens the menu, and keeps the created account in a field
 * for later assertions. Store data is read and changed only while holding the store's lock, and
 * config() calls made before sign-in decide which entries appear. The last test signs in as a
 * guest instead and checks logout.
 */
package com.mivalio.activity;

import static com.mivalio.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mivalio.R;
import com.mivalio.device.Phone;
import com.mivalio.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The home screen's side menu and the screens and calls its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    /**
     * Set by home() to the account it created; tests read its referralCode and vendorId and pass
     * it to the store's notify and checkPassword calls.
     */
    private Store.Account account;

    @Before
    public void connect() {
        // Each test starts from the shared connect step in Steps, so every account, route and
        // config value below is set on that connection.
        Steps.connect();
    }

    /** Signs in a new account (customer type 0 unless changed) and opens the side menu on the home screen. */
    private Activity home(String email) {
        account = account(email, "secret1");
        // Grants location before signing in; without this step sign-in stops at the
        // waiting-for-location message, as SignInTest shows.
        locate(true);
        signIn(launch(), email, "secret1");
        // The menu is opened only after the home activity has started, by tapping its tvMenu view.
        Activity home = next(NLevelWorkFlowActivity.class);
        tap(home, R.id.tvMenu);
        return home;
    }

    /**
     * Returns the view's visibility constant, so callers compare it with View.VISIBLE or
     * View.GONE.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void accountMenuShowsItsEntriesAndNeedsTheInternet() {
        // With the default customer type of 0, the referral and store entries show while the chat
        // entry and logout stay hidden; logout shows only for the guest in the last test.
        Activity home = home("side-menu@example.com");
        sees(home, "Ada Obi");
        sees(home, "+2348012345678");
        assertEquals(View.VISIBLE, shown(home, R.id.slider_img_profile_arrow));
        assertEquals(View.VISIBLE, shown(home, R.id.llReferalAndEarn));
        assertEquals(View.VISIBLE, shown(home, R.id.llKwikStore));
        assertEquals(View.GONE, shown(home, R.id.llFuguChat));
        assertEquals(View.GONE, shown(home, R.id.llLogout));

        // Removes the active network, so each of the three entries must refuse to open and show
        // the no-internet dialog instead.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.llNotifications, R.id.llContactUs, R.id.slider_rl_profile}) {
            tap(home, id);
            sees(home, R.string.no_internet_try_again);
            // The dialog is dismissed before the next entry is tapped, otherwise the next tap
            // would land behind it.
            tapDialog(R.id.btnAction);
        }
        // None of the three taps started an activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void chatEntriesAndStoreFollowTheConfigAndCustomerType() {
        // With referral not required, Fugu chat enabled and the account set to customer type 1,
        // the referral and store entries are hidden and the Fugu entry is shown.
        config("is_referral_required", false);
        config("is_fugu_chat_enabled", true);
        synchronized (store()) {
            // The type is changed while holding the store's lock and before sign-in, so the
            // sign-in reply already carries type 1.
            account("side-corp@example.com", "secret1").customerType = 1;
        }
        locate(true);
        signIn(launch(), "side-corp@example.com", "secret1");
        Activity home = next(NLevelWorkFlowActivity.class);
        assertEquals(View.GONE, shown(home, R.id.llReferalAndEarn));
        assertEquals(View.GONE, shown(home, R.id.llKwikStore));
        assertEquals(View.VISIBLE, shown(home, R.id.llFuguChat));

        tap(home, R.id.tvMenu);
        tap(home, R.id.llFuguChat);
        tap(home, R.id.llFreshChat);
        // Both chat entries are checked through log lines under the Fugu and Freshchat tags; the
        // latest Fugu line must end with the Support title.
        List<ShadowLog.LogItem> chats = ShadowLog.getLogsForTag("Fugu");
        assertTrue(chats.get(chats.size() - 1).msg.endsWith("title=Support"));
        assertTrue(ShadowLog.getLogsForTag("Freshchat").get(0).msg.startsWith("showConversations"));
    }

    @Test
    public void notificationsPageAsTheListScrollsRefreshAndClear() throws Exception {
        Activity home = home("side-notes@example.com");
        synchronized (store()) {
            // Adds 25 notifications, while the first page holds 20, so reaching all of them needs
            // a second page.
            for (int i = 1; i <= 25; i++) store().notify(account, "Order " + i + " was delivered.");
        }
        tap(home, R.id.llNotifications);
        Activity notes = next(NotificationActivity.class);
        sees(notes, "Order 25 was delivered.");
        RecyclerView list = notes.findViewById(R.id.rvNotifications);
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolls far past the end of the list so it requests the next page.
        list.scrollBy(0, 100000);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() >= 25, 10000));
        // Waits 2 more seconds and expects exactly 25, so no repeated page load has appended
        // duplicates.
        Phone.idle(2000);
        assertEquals(25, list.getAdapter().getItemCount());

        synchronized (store()) {
            store().notify(account, "Order 26 is on its way.");
        }
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it through
        // reflection triggers a refresh without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(notes.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        sees(notes, "Order 26 is on its way.");
        // After the refresh the list is back to 20 items with the new 26th entry among them, so a
        // refresh starts again from the first page.
        assertEquals(20, list.getAdapter().getItemCount());

        // The header option clears every notification; the empty message shows and the adapter
        // reports 0 items.
        tap(notes, R.id.tvHeaderOption);
        sees(notes, R.string.no_notifications_found);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void profileEditsTheNamesAndThePasswordAndTheMenuShowsTheNewName() {
        Activity home = home("side-prof@example.com");
        tap(home, R.id.slider_rl_profile);
        Activity profile = next(ProfileActivity.class);
        assertEquals("side-prof@example.com", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        // A first name of a single space is refused as missing.
        type(profile, R.id.etFirstName, " ");
        tap(profile, R.id.btnSave);
        sees(profile, R.string.first_name_field_required);
        type(profile, R.id.etFirstName, "Ann");
        tap(profile, R.id.btnSave);
        sees(profile, "Your profile has been updated.");

        // The wrong current password brings the server's error in a dialog that must be dismissed;
        // the new password stays typed for the second attempt.
        type(profile, R.id.etOldPassword, "wrong-1");
        type(profile, R.id.etNewPassword, "newpass1");
        tap(profile, R.id.btnChangePassword);
        sees(profile, "The current password is not correct.");
        tapDialog(R.id.btnAction);
        type(profile, R.id.etOldPassword, "secret1");
        tap(profile, R.id.btnChangePassword);
        sees(profile, "Your password has been changed.");
        // The store confirms the account's password is now newpass1.
        synchronized (store()) {
            assertTrue(store().checkPassword(account, "newpass1"));
        }

        tap(profile, R.id.llBack);
        // After profile finishes and home is back in front, the menu header shows the new first
        // name with the unchanged last name: Ann Obi.
        returnTo(home, profile);
        assertEquals("Ann Obi", ((TextView) home.findViewById(R.id.slider_tv_name)).getText().toString());
    }

    @Test
    public void referAndEarnSharesTheReferralCode() {
        // The referral screen shows the account's code, and Share starts a chooser that wraps a
        // send intent whose text contains that code.
        tap(home("side-ref@example.com"), R.id.llReferalAndEarn);
        Activity refer = next(ReferActivity.class);
        sees(refer, account.referralCode);
        tap(refer, R.id.btnShare);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(account.referralCode));
    }

    @Test
    public void contactUsShowsTheServersDetails() {
        tap(home("side-contact@example.com"), R.id.llContactUs);
        Activity contact = next(ContactUsActivity.class);
        // The phone, e-mail and web address come from the stub server and are shown as given.
        sees(contact, "+2348000000000");
        sees(contact, "support@example.com");
        sees(contact, "https://example.com");
    }

    @Test
    public void storeEntryOpensTheDashboardInTheBrowser() {
        Activity home = home("side-store@example.com");
        tap(home, R.id.llKwikStore);
        // The browser intent is polled for up to 10 seconds instead of being read at once, since
        // it is not started at the moment of the tap.
        assertTrue(Phone.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000));
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL must use the merchant host or its -stg variant, the account's vendorId and an
        // oauth value of 36 hex digits and dashes.
        assertTrue(browser.getDataString(), browser.getDataString().matches(
                "https://merchant(-stg)?\\.store\\.example/dashboard\\?id=" + account.vendorId + "&oauth=[0-9a-f-]{36}"));
    }

    @Test
    public void howToUseShowsTheServersImages() {
        Activity home = home("side-howto@example.com");
        // This entry opens a dialog rather than an activity; its pager holds the two images the
        // server lists.
        tap(home, R.id.llConfiguration);
        sees(home, R.string.how_to_use);
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.vpImages);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void guestLogsOutBackToTheSignUpControlsAndARelaunchStaysThere() {
        Activity splash = launch();
        tap(splash, R.id.llGuestLogin);
        Activity home = next(NLevelWorkFlowActivity.class);
        // The guest's token is kept so the test can check that the server no longer knows it after
        // logout.
        String token = com.mivalio.appdata.Dependencies.getAccessToken(home);
        // A guest has no profile arrow but does have logout, the reverse of a signed-in account.
        assertEquals(View.GONE, shown(home, R.id.slider_img_profile_arrow));
        assertEquals(View.VISIBLE, shown(home, R.id.llLogout));
        tap(home, R.id.tvMenu);
        tap(home, R.id.llLogout);
        sees(home, R.string.sure_to_logout);
        // Confirming logout returns to the splash screen, whose action buttons can take up to 20
        // seconds to appear.
        tapDialog(R.id.btnAction);
        Activity again = next(SplashActivity.class);
        assertTrue(Phone.waitFor(() -> again.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 20000));
        synchronized (store()) {
            assertNull(store().byToken(token));
        }

        // A fresh launch after logout starts no activity within 3 seconds, so the guest session is
        // not resumed.
        launch();
        Phone.idle(3000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
