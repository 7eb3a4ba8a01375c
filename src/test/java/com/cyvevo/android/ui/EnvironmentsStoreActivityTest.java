/*
 * Opens the characters store as an activity and checks what it shows and does. That covers the
 * sixteen rows and their states, previewing a locked row, selecting an owned row for the next
 * game, the like button and the billing purchase callback. Drawables are compared by their first
 * pixel against the environment assets. Purchase state and stored prices are set or read through a
 * separate PurchaseEnvironmentsLocalManager, and the selected id through a
 * CurrentEnvironmentFetcher. The last two tests check the fallback and empty-price rules on their
 * own.
 */
package com.cyvevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevo.android.AppHost;
import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.fetchers.CurrentEnvironmentFetcher;
import com.cyvevo.android.fetchers.EnvironmentFetcher;
import com.cyvevo.android.fetchers.EnvironmentPresentationFetcher;
import com.cyvevo.android.managers.PurchaseEnvironmentsLocalManager;
import com.cyvevo.android.model.EnvironmentPresentation;
import com.cyvevo.android.util.Constants;
import com.cyvevo.android.util.util.IabResult;
import com.cyvevo.android.util.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The characters store as the launcher opens it. Its list is fetched on a thread of its own and
 * shown on the main looper, so each test waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentsStoreActivityTest {

    /**
     * Row positions are looked up by id, so the tests follow whatever order
     * Constants.ENVIRONMENT_IDS has. An id missing from the list gives -1, and row() would then
     * fail.
     */
    private static final int STEVE = Constants.ENVIRONMENT_IDS.indexOf("steve");
    private static final int ANGRY_CAT = Constants.ENVIRONMENT_IDS.indexOf("angrycat");
    private static final int ALEX = Constants.ENVIRONMENT_IDS.indexOf("alex");

    private EnvironmentsStoreActivity store;
    private ListView list;
    /**
     * A separate instance from the store's own, yet what it saves before openStore shows up in the
     * store. Purchase state therefore lives outside any one manager object.
     */
    private PurchaseEnvironmentsLocalManager purchases = new PurchaseEnvironmentsLocalManager();

    /**
     * Runs before each test, so the cached preferences and purchase repository left by an earlier
     * test are not reused.
     */
    @Before
    public void resetCaches() throws Exception {
        AppHost.resetStaticCaches();
    }

    private void openStore() throws Exception {
        store = Robolectric.setupActivity(EnvironmentsStoreActivity.class);
        list = (ListView) store.findViewById(R.id.environments_list);
        // Waits for both the adapter and the preview's background, so no test starts before the
        // list and the preview are filled. If neither shows up within AppHost's 200 tries, the
        // assertion fails.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && preview().getBackground() != null));
    }

    private ImageView preview() {
        return (ImageView) store.findViewById(R.id.protagonist);
    }

    private EnvironmentPresentation item(int position) {
        return (EnvironmentPresentation) list.getAdapter().getItem(position);
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so every call shows the
     * row's current state rather than a recycled view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Only works for bitmap drawables; any other kind fails the cast.
     */
    private static int colour(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    private int colour(int drawable) {
        return BitmapFactory.decodeResource(store.getResources(), drawable).getPixel(0, 0);
    }

    private int colour(String asset) throws Exception {
        return AppHost.assetColour(store, asset);
    }

    private String currentId() {
        return new CurrentEnvironmentFetcher(SteveApplication.getSharedPreferences(), null).getCurrentEnvironmentId();
    }

    /**
     * A row's state icon must be visible and show the given drawable. Its price button must have
     * the given visibility and label.
     */
    private void assertState(View row, int image, int buttonVisibility, String button) {
        ImageView state = (ImageView) row.findViewById(R.id.environment_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(colour(image), colour(state.getDrawable()));
        Button price = (Button) row.findViewById(R.id.price);
        assertEquals(buttonVisibility, price.getVisibility());
        assertEquals(button, price.getText().toString());
    }

    @Test
    public void listsTheSixteenCharactersWithTheirStates() throws Exception {
        openStore();
        // All sixteen ids, in list order, with 15 as the last position.
        assertEquals(16, list.getAdapter().getCount());
        for (int i = 0; i < 16; i++) {
            assertEquals(Constants.ENVIRONMENT_IDS.get(i), item(i).getEnvironmentId());
        }
        assertEquals("Steve", item(STEVE).getName());
        assertEquals("Zvi", item(15).getName());
        // Covers the three kinds of row: the selected free one (check icon, hidden button), the
        // one unlocked by the like button, and a locked one that costs money.
        assertState(row(STEVE), R.drawable.ic_check_circle_black_24dp, View.INVISIBLE, "Free");
        assertState(row(ANGRY_CAT), R.drawable.free, View.VISIBLE, "Like us");
        assertState(row(ALEX), R.drawable.lock, View.VISIBLE, "Unlock");
        assertEquals(colour("alex/running1.png"), colour(((ImageView) row(ALEX).findViewById(R.id.protagonist)).getDrawable()));
    }

    @Test
    public void tapOnALockedRowPreviewsItWithoutSelectingIt() throws Exception {
        openStore();
        // Position and id are both passed as ALEX, as the list does for a real tap.
        list.performItemClick(row(ALEX), ALEX, ALEX);

        AnimationDrawable animation = (AnimationDrawable) preview().getBackground();
        // The preview animates the four running frames; the first and last are checked by colour.
        assertEquals(4, animation.getNumberOfFrames());
        assertEquals(colour("alex/running1.png"), colour(animation.getFrame(0)));
        assertEquals(colour("alex/running4.png"), colour(animation.getFrame(3)));
        assertEquals(colour("alex/background.png"), colour(((ImageView) store.findViewById(R.id.background)).getDrawable()));
        assertEquals(colour("alex/ground.png"), colour(((ImageView) store.findViewById(R.id.ground)).getDrawable()));
        // A preview alone leaves the selected character as it was.
        assertEquals("steve", currentId());
    }

    @Test
    public void tapOnAnOwnedRowSelectsItForTheNextGame() throws Exception {
        // Marked as owned before the store opens, so its row is created already unlocked.
        purchases.savePurchaseState("alex", true);
        openStore();
        list.performItemClick(row(ALEX), ALEX, ALEX);

        assertEquals("alex", currentId());
        assertState(row(ALEX), R.drawable.ic_check_circle_black_24dp, View.INVISIBLE, "");
        // Only the selected row shows a state icon; the previously selected row's icon is gone.
        assertEquals(View.GONE, row(STEVE).findViewById(R.id.environment_state).getVisibility());

        // The service is built without going through the launcher. The game loop is paused before
        // the frame is drawn by hand, so the two cannot race. The probe point, at one tenth of the
        // width plus 15 and 20 px above the bottom, must show the chosen character's first running
        // frame.
        SurfaceViewService service = Robolectric.buildService(SurfaceViewService.class).create().get();
        AppHost.idleMainLooper();
        GameSurfaceView game = AppHost.gameSurface(service);
        Bitmap frame = AppHost.createSurface(game);
        game.gameSurfaceOnPause();
        game.updateSurfaceView();
        assertEquals(colour("alex/running1.png"), frame.getPixel(game.getWidth() / 10 + 15, game.getHeight() - 20));
    }

    @Test
    public void likeButtonUnlocksAngryCatAndOpensThePage() throws Exception {
        openStore();
        // The like button unlocks the character at once, with no billing.
        row(ANGRY_CAT).findViewById(R.id.price).performClick();

        assertTrue(purchases.isPurchased("angrycat"));
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://facebook.com/examplepage", page.getDataString());
        // The event names the liked item.
        assertTrue(AppHost.analyticsLogged("like_in_facebook Bundle[{item_name=fb-angrycat}]"));
    }

    @Test
    public void buyButtonGoesToBillingWhichAnswersUnpaid() throws Exception {
        // The price is stored under the character's id before opening, so the row shows it instead
        // of "Unlock".
        SteveApplication.getSharedPreferences().edit().putString("alex", "$0.99").apply();
        openStore();
        // Opening the store must log something under this tag.
        assertFalse(ShadowLog.getLogsForTag("PurchaseEnvironmen...").isEmpty());
        assertEquals("$0.99", purchases.getPrice("alex"));
        assertEquals("$0.99", ((Button) row(ALEX).findViewById(R.id.price)).getText().toString());

        row(ALEX).findViewById(R.id.price).performClick();
        assertTrue(AppHost.analyticsLogged("purchase-request Bundle[{character=alex}]"));
        // A click only requests a purchase; ownership waits for billing's answer.
        assertFalse(purchases.isPurchased("alex"));

        // Calls the store's purchase-finished callback directly, with a result and purchase built
        // here. Ownership is saved at once, but the list item is updated later on the main looper,
        // which is why the next line waits.
        store.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), new Purchase("alex"));
        assertTrue(purchases.isPurchased("alex"));
        assertTrue(AppHost.idleUntil(() -> item(ALEX).isPurchased()));
    }

    // The rules the store rests on.

    @Test
    public void unknownOrMissingIdFallsBackToSteve() throws Exception {
        // A null id and an unknown id both fall back to steve's presentation.
        EnvironmentPresentationFetcher presentations = new EnvironmentPresentationFetcher(RuntimeEnvironment.getApplication());
        assertEquals("steve", presentations.fetchEnvironmentPresentation(null, true).getEnvironmentId());
        assertEquals("steve", presentations.fetchEnvironmentPresentation("nobody", true).getEnvironmentId());
        EnvironmentFetcher environments = new EnvironmentFetcher(RuntimeEnvironment.getApplication());
        // The fallback also covers the game's environment: an unknown id yields the same first
        // running frame as steve.
        int steve = environments.createEnvironment("steve").getProtagonist().getRunningBitmaps().get(0).getPixel(0, 0);
        assertEquals(steve, environments.createEnvironment("nobody").getProtagonist().getRunningBitmaps().get(0).getPixel(0, 0));
    }

    @Test
    public void ownedRowGetsAnEmptyPrice() throws Exception {
        // An owned row shows an empty price, yet the stored price is kept.
        SteveApplication.getSharedPreferences().edit().putString("alex", "$0.99").apply();
        purchases.savePurchaseState("alex", true);
        openStore();
        assertEquals("", item(ALEX).getPrice());
        assertEquals("$0.99", purchases.getPrice("alex"));
    }

}
