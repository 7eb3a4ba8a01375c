/*
 * Runs the environments store screen. onCreate wires this view, a fetcher, a current-environment
 * manager and a local purchase manager into an EnvironmentPresenter, starts the first fetch, and
 * then begins in-app billing setup; when setup succeeds, an online manager updates the purchase
 * inventory. Fetched lists fill a list adapter, and the chosen environment's animation, background
 * and ground are drawn on the UI thread. Tapping a locked item only previews it, and tapping any
 * other item selects it. A completed purchase reloads the list through the presenter, while the
 * like action marks the item purchased locally and opens a URL.
 */
package com.cyvevo.android.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.adapters.EnvironmentPresentationAdapter;
import com.cyvevo.android.fetchers.EnvironmentPresentationFetcher;
import com.cyvevo.android.listeners.PurchaseEnvironmentsListener;
import com.cyvevo.android.managers.AnalyticsManager;
import com.cyvevo.android.managers.CurrentEnvironmentManager;
import com.cyvevo.android.managers.PurchaseEnvironmentsLocalManager;
import com.cyvevo.android.managers.PurchaseEnvironmentsOnlineManager;
import com.cyvevo.android.model.EnvironmentPresentation;
import com.cyvevo.android.presenters.EnvironmentPresenter;
import com.cyvevo.android.presenters.EnvironmentView;
import com.cyvevo.android.util.EnvironmentType;
import com.cyvevo.android.util.util.IabHelper;
import com.cyvevo.android.util.util.IabResult;
import com.cyvevo.android.util.util.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, the list click listener, the adapter's purchase listener and the
 * billing purchase callback, so every flow on this screen comes back to this activity.
 */
public class EnvironmentsStoreActivity extends AppCompatActivity implements EnvironmentView, AdapterView.OnItemClickListener, PurchaseEnvironmentsListener, IabHelper.OnIabPurchaseFinishedListener {
    private static final String TAG = EnvironmentsStoreActivity.class.getSimpleName();

    private EnvironmentPresentationAdapter environmentPresentationAdapter;
    private List<EnvironmentPresentation> environmentPresentationList;
    private EnvironmentPresenter environmentPresenter;
    private ListView listView;
    /**
     * These are weak references, but the presenter holds the fetcher and the manager strongly, so
     * those two stay reachable while the presenter lives.
     */
    private WeakReference<ImageView> background, protagonist, ground;
    private WeakReference<EnvironmentPresentationFetcher> environmentPresentationFetcher;
    private WeakReference<CurrentEnvironmentManager> currentEnvironmentManager;
    private PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager;
    private AnalyticsManager analyticsManager;
    private IabHelper mHelper;
    /**
     * Assigned only when billing setup succeeds, so it stays null if setup fails.
     */
    private PurchaseEnvironmentsOnlineManager purchaseEnvironmentsOnlineManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.environments_store_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.back);
        getSupportActionBar().setElevation(0);
        analyticsManager = new AnalyticsManager(FirebaseAnalytics.getInstance(this));
        listView = (ListView) findViewById(R.id.environments_list);
        protagonist = new WeakReference<>((ImageView) findViewById(R.id.protagonist));
        background = new WeakReference<>((ImageView) findViewById(R.id.background));
        ground = new WeakReference<>((ImageView) findViewById(R.id.ground));
        listView.setOnItemClickListener(this);
        purchaseEnvironmentsLocalManager = new PurchaseEnvironmentsLocalManager();
        EnvironmentPresentationFetcher fetcher = new EnvironmentPresentationFetcher(getApplicationContext());
        environmentPresentationFetcher = new WeakReference<>(fetcher);
        // The same fetcher instance goes to the manager and the presenter, so both read
        // environment data through one object.
        CurrentEnvironmentManager manager = new CurrentEnvironmentManager(SteveApplication.getSharedPreferences(), fetcher);
        currentEnvironmentManager = new WeakReference<>(manager);
        environmentPresenter = new EnvironmentPresenter(this, fetcher, manager, purchaseEnvironmentsLocalManager);
        // The first fetch starts before billing setup begins, and it is given the local purchase
        // manager, not the online one.
        environmentPresenter.fetchEnvironments();
        // The helper's setup finishes asynchronously, so the online manager below exists only
        // after the setup listener runs.
        mHelper = new IabHelper(this, getString(R.string.purchase_key));

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure only a debug log is written, and the online manager field stays null.
                if (!result.isSuccess()) {
                    Log.d("EnvironmentsStoreActi", "Problem setting up In-app Billing: " + result);
                } else {
                    purchaseEnvironmentsOnlineManager = new PurchaseEnvironmentsOnlineManager(mHelper);
                    purchaseEnvironmentsOnlineManager.updatePurchaseInventoy();
                }
            }
        });
    }

    /**
     * Does nothing, so no loading indicator appears while a fetch runs.
     */
    @Override
    public void displayLoading() {

    }

    @Override
    public void displayEnvironments(final List<EnvironmentPresentation> environmentPresentations) {
        // runOnUiThread moves the update to the main thread, whichever thread delivered the list,
        // because adapter and view changes must happen there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first delivery copies the list and builds the adapter. Later deliveries
                // refill that same list in place and notify the adapter, so onItemClick indexes
                // the same data the rows display.
                if (environmentPresentationAdapter == null) {
                    environmentPresentationList = new ArrayList<>(environmentPresentations);
                    environmentPresentationAdapter = new EnvironmentPresentationAdapter(EnvironmentsStoreActivity.this, R.layout.environments_store_activity,
                            environmentPresentationList, EnvironmentsStoreActivity.this);
                    listView.setAdapter(environmentPresentationAdapter);
                    listView.setOnItemClickListener(EnvironmentsStoreActivity.this);
                } else {
                    environmentPresentationList.clear();
                    environmentPresentationList.addAll(environmentPresentations);
                    environmentPresentationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with request code 10001 are offered to the billing helper; all other codes
        // get just the superclass call above.
        if (requestCode == 10001) {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Does nothing, so a failed fetch leaves the previous list and images on screen.
     */
    @Override
    public void displayFailure() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the up arrow, which is handled as back; any other item returns
        // false.
        boolean backWasPersed = false;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            backWasPersed = true;
        }

        return backWasPersed;
    }

    @Override
    public void displayCurrentEnvironment(final EnvironmentPresentation environmentPresentation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = environmentPresentation.getProtagonistAnimation();
                // The weak references still resolve here while the activity is alive, because its
                // layout holds these views. The animation is set as the protagonist's background,
                // while the other two images are set as bitmaps.
                protagonist.get().setBackgroundDrawable(animationDrawable);
                animationDrawable.run();
                background.get().setImageBitmap(environmentPresentation.getBackground());
                ground.get().setImageBitmap(environmentPresentation.getGround());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // An item counts as locked when it is not purchased and its type is not FREE. For example,
        // a paid item whose isPurchased is false is only previewed; the same item after purchase,
        // or any FREE item, is selected and saved as current.
        if (!environmentPresentationList.get(position).isPurchased() && !environmentPresentationList.get(position).getEnvironmentType().equals(EnvironmentType.FREE)) {
            environmentPresenter.previewEnvironment(environmentPresentationList.get(position));
            analyticsManager.environmentPreviewed(environmentPresentationList.get(position).getName());
        } else {
            environmentPresenter.selectEnvironment(environmentPresentationList.get(position));
            // The rows are redrawn because the stored current environment may have just changed.
            environmentPresentationAdapter.notifyDataSetChanged();
            analyticsManager.environmentSelected(environmentPresentationList.get(position).getName());
        }

    }

    /**
     * Does nothing, so a failed purchase leaves the screen as it was.
     */
    @Override
    public void purchaseFailed() {

    }

    @Override
    public void purchaseCompleted(String id) {
        // Refetching reloads the list through the presenter so the rows show the new purchase
        // state.
        environmentPresenter.fetchEnvironments();
        analyticsManager.purchasedCommited(id);
    }

    @Override
    public void requestPurchase(EnvironmentPresentation environmentPresentation) {
        launchIapProcess(environmentPresentation.getEnvironmentId());
        analyticsManager.purchaseRequested(environmentPresentation.getEnvironmentId());
    }

    @Override
    public void requestLikeInFacebook(String id, String url) {
        // The item is recorded as purchased locally first, and then the URL is opened through
        // ACTION_VIEW; the list is not refetched here.
        purchaseEnvironmentsLocalManager.savePurchaseState(id, true);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        analyticsManager.likeInFacebookAnalytics(id);
    }

    /**
     * Builds a new online manager around mHelper for each request and passes this activity as the
     * purchase-finished callback, so the result arrives in onIabPurchaseFinished.
     */
    private void launchIapProcess(String environmentId) {
        if (mHelper != null) {
            PurchaseEnvironmentsOnlineManager purchaseEnvironmentsOnlineManager = new PurchaseEnvironmentsOnlineManager(mHelper);
            purchaseEnvironmentsOnlineManager.purchase(this, environmentId, this);
        } else
            Log.e(TAG, "launchIapProcess: mHelper is null");
    }

    @Override
    protected void onDestroy() {
        // The billing helper is disposed first. Then the click listener is detached, each weak
        // reference is cleared and enqueued, and a garbage collection is requested before the
        // superclass teardown.
        mHelper.dispose();
        listView.setOnItemClickListener(null);
        background.clear();
        background.enqueue();
        protagonist.clear();
        protagonist.enqueue();
        ground.clear();
        ground.enqueue();
        currentEnvironmentManager.clear();
        currentEnvironmentManager.enqueue();
        environmentPresentationFetcher.clear();
        environmentPresentationFetcher.enqueue();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // A failure is only logged, and for response 7 a toast also asks the user to reopen the
        // app; no purchase state changes.
        if (result.isFailure()) {
            Log.e(TAG, "Error purchasing: " + result);
            // 7: item already owned
            if (result.getResponse() == 7)
                Toast.makeText(this, "Please if you have been buoght a character and it doesn't appear as purchased, close app and reopen.", Toast.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onIabPurchaseFinished: " + result);
            // 0: purchase succeeded
            if (result.getResponse() == 0) {
                // The SKU is saved as the purchased environment id, so an environment unlocks only
                // if its id equals the SKU; the refetch then redraws the list.
                purchaseEnvironmentsLocalManager.savePurchaseState(info.getSku(), true);
                environmentPresenter.fetchEnvironments();
            }
        }
    }
}
