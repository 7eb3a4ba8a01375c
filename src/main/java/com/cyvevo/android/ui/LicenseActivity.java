/*
 * Shows the license screen with a back arrow in a flat action bar, and logs a license view to
 * Firebase Analytics each time the activity is created.
 */
package com.cyvevo.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvevo.android.R;
import com.cyvevo.android.managers.AnalyticsManager;

public class LicenseActivity extends AppCompatActivity {
    private static final String TAG = LicenseActivity.class.getSimpleName();
    private TextView license;
    private AnalyticsManager analyticsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.back);
        getSupportActionBar().setElevation(0);
        // Logs on every onCreate, so recreating the activity logs another view.
        analyticsManager = new AnalyticsManager(FirebaseAnalytics.getInstance(this));
        analyticsManager.licenseViewed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like the back button. Other items return false so the framework can
        // handle them.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
