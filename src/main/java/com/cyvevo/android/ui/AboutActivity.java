/*
 * Shows the about screen. All seven text views and both buttons get the PressStart2P font from
 * assets, the end of the description becomes a tappable span that opens LicenseActivity, and the
 * visit is logged to analytics. The share button opens a chooser for a plain-text message, and the
 * feedback button opens a chooser for an email with a preset recipient and subject; both clicks
 * are logged first. The up arrow in the action bar acts as back.
 */
package com.cyvevo.android.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvevo.android.R;
import com.cyvevo.android.managers.AnalyticsManager;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();
    private Button share, feedback;
    private TextView description, creditsContent, creditsTitle, specialThanksContent, specialThanksTitle, translationsTitle, translationsContent;
    private AnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.back);
        getSupportActionBar().setElevation(0);

        share = (Button) findViewById(R.id.share);
        feedback = (Button) findViewById(R.id.feedback);
        description = (TextView) findViewById(R.id.about_description);
        creditsContent = (TextView) findViewById(R.id.about_credits_content);
        creditsTitle = (TextView) findViewById(R.id.about_credits_title);
        specialThanksContent = (TextView) findViewById(R.id.about_special_thanks_content);
        specialThanksTitle = (TextView) findViewById(R.id.about_special_thanks_title);
        translationsTitle = (TextView) findViewById(R.id.about_translations_title);
        translationsContent = (TextView) findViewById(R.id.about_translations_content);
        // The typeface is created once and shared by every view; the asset name must match a file
        // under assets, or createFromAsset fails.
        Typeface steveFont = Typeface.createFromAsset(getAssets(), "PressStart2P.ttf");
        share.setTypeface(steveFont);
        feedback.setTypeface(steveFont);
        description.setTypeface(steveFont);
        creditsContent.setTypeface(steveFont);
        creditsTitle.setTypeface(steveFont);
        specialThanksTitle.setTypeface(steveFont);
        specialThanksContent.setTypeface(steveFont);
        translationsContent.setTypeface(steveFont);
        translationsTitle.setTypeface(steveFont);
        share.setOnClickListener(this);
        feedback.setOnClickListener(this);

        // A SpannableString is needed because a plain String cannot carry the click span. The
        // description must be at least nine characters long, since the span starts nine characters
        // before its end.
        SpannableString spannableString = new SpannableString(getString(R.string.about_description));

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(AboutActivity.this, LicenseActivity.class));
            }
        };

        // The last 9 characters of the description link to the license screen
        spannableString.setSpan(clickSpan, spannableString.length() - 9, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(spannableString);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the text
        // would show, but tapping it would do nothing.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // The analytics manager is created only here, so the share and feedback handlers depend on
        // onCreate having run first.
        analyticsManager = new AnalyticsManager(FirebaseAnalytics.getInstance(this));
        analyticsManager.aboutViewed();
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id, and a click from any other view does nothing.
        if (v.getId() == share.getId()) {
            launchShare();
        } else if (v.getId() == feedback.getId()) {
            launchFeedback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the up arrow, which is handled as back; any other item returns
        // false, so it is not marked as consumed.
        boolean backWasPersed = false;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            backWasPersed = true;
        }

        return backWasPersed;
    }

    private void launchFeedback() {
        analyticsManager.feedbackClicked();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(getString(R.string.email_type));
        // EXTRA_EMAIL takes an array of addresses even when there is only one recipient, and the
        // MIME type comes from a string resource.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.steve_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.android_feedback));
        startActivity(Intent.createChooser(intent, getString(R.string.send_mail_using)));
    }

    private void launchShare() {
        analyticsManager.shareClicked();
        String shareBody = getString(R.string.steve_share_text);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // createChooser makes the app picker appear even when the user has set a default share
        // target.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }
}
