/*
 * Drives the notification-settings and subscribe screens under Robolectric and checks what they
 * leave behind: the OneSignal tags sent, the favourite teams stored, the ads-free flag, banner
 * visibility and alert messages. Every test starts with TestHost.start(). tearDown empties the
 * billing service's owned set and then calls TestHost.reset(), so purchases and preferences do not
 * carry into later tests. RecyclerView rows are read by creating and binding a fresh holder per
 * position, and tap and bells both go through that one helper. After each purchase action, idle()
 * drains the main looper so that any posted alert exists before shownMessage reads it.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.onesignal.OneSignal;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.PreferenceStore;
import com.zz.football.league.bra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndSubscribeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Calling it with no skus empties the shared set, which undoes whatever a test marked as
        // paid before the next test runs.
        setOwned();
        TestHost.reset();
    }

    /** Makes the store stand-in answer paid for these skus (none: unpaid again); only tests do this. */
    @SuppressWarnings("unchecked")
    private static void setOwned(String... skus) throws Exception {
        // get(null) succeeds only because owned is a static field. The set is changed in place, so
        // the billing service sees the new contents without any reassignment.
        Field field = InAppBillingService.class.getDeclaredField("owned");
        field.setAccessible(true);
        Set<String> owned = (Set<String>) field.get(null);
        // Clearing before adding makes each call replace the paid set rather than extend it. An
        // empty argument list leaves the set empty.
        owned.clear();
        Collections.addAll(owned, skus);
    }

    @Test
    public void bellOpensNotificationsWhereTeamsToggleAndAreSentOnBack() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        // The bell starts a separate activity, so the test takes the started intent and builds
        // that screen itself with the same intent.
        main.findViewById(R.id.notifcations_button).performClick();
        Intent bell = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivateNotificationsDialogActivity.class.getName(), bell.getComponent().getClassName());
        ActivateNotificationsDialogActivity screen = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class, bell).setup().get();
        // For a user with no subscription, the notifications screen at once starts
        // SubscribeActivity on top of itself.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notif_recycler_view);
        // The six names are in adapter order, and the positions used below are zero-based indices
        // into this list.
        assertEquals("[FC Riverton, Sporting Valea, Dinamo Harbor, CS Westport, Olimpia Lakeside, Rapid Plains]", TestHost.rows(list).toString());
        // bells writes one digit per row, 1 when that row's bell icon is visible, so all six teams
        // start switched on.
        assertEquals("111111", bells(list));
        // Tapping position 1 (Sporting Valea) switches off only that row, which gives 101111.
        tap(list, 1);
        assertEquals("101111", bells(list));
        View checkAll = screen.findViewById(R.id.checkAll);
        // checkAll toggles: the first click turns every row back on, and the second click turns
        // every row off.
        checkAll.performClick();
        assertEquals("111111", bells(list));
        checkAll.performClick();
        assertEquals("000000", bells(list));
        // After this tap only position 2 (Dinamo Harbor) is on when the screen is left.
        tap(list, 2);

        // Leaving the screen is what sends the tags, so the checks below read what OneSignal
        // received.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        JSONObject tags = OneSignal.getSentTags();
        // Each key is t_ plus the team id, and here the id is the position plus 1. A team that is
        // off is sent with an empty value, and a team that is on is sent with its key as the
        // value, so t_3 is position 2.
        assertEquals("", tags.getString("t_1"));
        assertEquals("t_3", tags.getString("t_3"));
        assertEquals("", tags.getString("t_6"));
        // The same choice is stored in PreferenceStore: team 3 is a favourite, while team 2,
        // tapped off earlier and cleared again by checkAll, is not.
        assertTrue(PreferenceStore.getInstance().isFavoriteTeam(3));
        assertFalse(PreferenceStore.getInstance().isFavoriteTeam(2));
    }

    @Test
    public void toolbarBackAlsoSendsTagsAndSubscriberIsNotSentToSubscribe() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Marking the user ads-free before the screen is built is what stops the redirect to
        // SubscribeActivity, which the null check confirms.
        PreferenceStore.getInstance().setAdsFree(true);
        ActivateNotificationsDialogActivity screen = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Tapping position 4 switches team 5 off, and that team is then sent with an empty t_5
        // value.
        tap((RecyclerView) screen.findViewById(R.id.notif_recycler_view), 4);
        // The toolbar back button follows the same path as the system back key: the screen
        // finishes and the tags are sent.
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", OneSignal.getSentTags().getString("t_5"));
    }

    @Test
    public void notificationsScreenWithNoTeamsYetTakesPurchaseSelectAllAndBack() throws Exception {
        // With the network cut, main never loads any teams, so the notifications screen opens with
        // an empty list.
        TestHost.cutNetwork();
        TestHost.launchMain();
        ActivateNotificationsDialogActivity screen = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get();
        // This delivers the local purchase broadcast straight to the screen. The test only checks
        // that the broadcast, checkAll and back all complete on an empty list and the screen
        // finishes.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("intent_bought_subscription"));
        screen.findViewById(R.id.checkAll).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subscribeScreenWithUnpaidStoreShowsFailureAndResignupAndSkipCloses() {
        // No sku has been marked as owned, so the store reports nothing paid.
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.subscribe_button).performClick();
        idle();
        // A purchase attempt against an unpaid store ends in the purchased_failed alert.
        assertEquals(screen.getString(R.string.purchased_failed), shownMessage());
        // Restore with nothing owned shows the sign-up-again prompt, and it leaves ads-free off
        // and the screen open.
        screen.findViewById(R.id.restore).performClick();
        idle();
        assertEquals(screen.getString(R.string.subscription_resignup_prompt), shownMessage());
        assertFalse(PreferenceStore.getInstance().isAdsFree());
        assertFalse(screen.isFinishing());
        // In this flow only skip closes the screen.
        screen.findViewById(R.id.skip).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidStoreUnlocksAdsFreeOnPurchaseAndOnStorePurchaseUpdate() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        ActivateNotificationsDialogActivity notifications = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get();
        // One notifications screen stays alive and a second is taken through destroy, so the ad
        // change can be checked on both a live and a destroyed screen.
        ActivateNotificationsDialogActivity left = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().pause().stop().destroy().get();
        // Marking the subscribe sku as owned is what makes the purchase below succeed.
        setOwned("subscribe");
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.subscribe_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.purchased_success), shownMessage());
        assertTrue(PreferenceStore.getInstance().isAdsFree());
        assertTrue(screen.isFinishing());
        // A successful purchase hides the banner on every live screen. The destroyed one stays
        // VISIBLE because it no longer receives the change.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, notifications.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, left.findViewById(R.id.adView).getVisibility());

        // Ads-free is turned off again while the sku stays owned, so the second path starts from
        // the same store state.
        PreferenceStore.getInstance().setAdsFree(false);
        SubscribeActivity second = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        idle();
        // With the sku still owned, the system-wide purchases-updated broadcast alone leads the
        // screen to show the update prompt, set ads-free and finish.
        second.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(second.getString(R.string.subscription_update_prompt), shownMessage());
        assertTrue(PreferenceStore.getInstance().isAdsFree());
        assertTrue(second.isFinishing());
    }

    private static void idle() {
        // Runs the main looper until no ready tasks remain, including tasks posted by the tasks it
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownMessage() {
        // Reads the message of the most recently created alert dialog, so an older dialog's text
        // is never returned once a newer one exists.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A detached holder is created and bound instead of reading a laid-out child, so any
        // position can be read whatever the screen size. Each call builds a new view, and every
        // check goes through what bindViewHolder sets on it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void tap(RecyclerView list, int position) {
        // The click goes to rootLayout, the view inside each row that the test clicks to toggle
        // that row's bell.
        row(list, position).findViewById(R.id.rootLayout).performClick();
    }

    private static String bells(RecyclerView list) {
        // Holds one character per adapter item, in order; an adapter with no items gives an empty
        // string.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(row(list, i).findViewById(R.id.notif_icon).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return out.toString();
    }
}
