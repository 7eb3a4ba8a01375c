/*
 * A launcher screen whose four buttons share one click handler, switched on view id, and whose
 * sound checkbox has its own change handler. Both handlers read and write the app-wide shared
 * preferences under the keys that SurfaceViewService defines, and each user action also reports
 * one analytics event. onCreate must run first, because it builds the analytics manager that both
 * handlers call.
 */
package com.cyvevo.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.managers.AnalyticsManager;

/**
 * The app's start: plays the floating game, opens the characters store and About, turns sound on
 * or off and resets the high score. A running game follows both preferences itself.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set only in onCreate, so onClick and onCheckedChanged would throw if either ran before it.
     */
    private AnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        analyticsManager = new AnalyticsManager(FirebaseAnalytics.getInstance(this));

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.characters).setOnClickListener(this);
        findViewById(R.id.reset_high_score).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        CheckBox sound = (CheckBox) findViewById(R.id.sound);
        // A missing key reads as true, so on a first run the box shows sound on. The box is
        // checked before the listener is attached on the next line, so this initial state writes
        // nothing and logs no event.
        sound.setChecked(SteveApplication.getSharedPreferences().getBoolean(SurfaceViewService.SOUNDS_PREFERENCES, true));
        sound.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            // Play starts the service rather than an activity, so the game runs in the service's
            // own window and this screen stays where it is.
            startService(new Intent(this, SurfaceViewService.class));
            analyticsManager.gameLaunched(true);
        } else if (v.getId() == R.id.characters) {
            startActivity(new Intent(this, EnvironmentsStoreActivity.class));
        } else if (v.getId() == R.id.reset_high_score) {
            SharedPreferences sharedPreferences = SteveApplication.getSharedPreferences();
            // The old high score is read before it is overwritten, so the event carries the score
            // being thrown away. If 5000 is stored, the event gets 5000 and the key then holds 0.
            // With nothing stored, the event gets 0.
            analyticsManager.resetScoreAnalytics(sharedPreferences.getInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 0));
            // apply changes the in-memory preferences at once and writes them to disk later, so a
            // game that reads this key on its next frame already sees 0.
            sharedPreferences.edit().putInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 0).apply();
        } else if (v.getId() == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same key that onCreate reads, so the box shows this state the next time the screen
        // opens.
        SteveApplication.getSharedPreferences().edit().putBoolean(SurfaceViewService.SOUNDS_PREFERENCES, isChecked).apply();
        analyticsManager.soundActivatedStatus(isChecked);
    }

}
