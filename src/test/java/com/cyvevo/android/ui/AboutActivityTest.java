/*
 * A single test walks the About screen from opening to leaving. It checks the analytics event
 * logged on open and the font shared by the screen's texts. It then checks the share and feedback
 * chooser intents, the one clickable link in the description, and that the Up button closes the
 * screen. The chooser checks are done by a helper that unwraps the intent inside each chooser.
 */
package com.cyvevo.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyvevo.android.AppHost;
import com.cyvevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Fails unless the intent is a chooser with this title that wraps an ACTION_SEND intent. It
     * returns the wrapped intent so the caller can check its type and extras.
     */
    private static Intent chosen(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sharesSendsFeedbackLinksTheLicencesAndGoesBack() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Events are counted from the analytics log tag that AppHost reads.
        assertTrue(AppHost.analyticsLogged("about_viewed"));
        TextView description = (TextView) about.findViewById(R.id.about_description);
        Typeface font = description.getTypeface();
        // Unless the description's font differs from the default, the loop below would pass even
        // if every text simply kept the default.
        assertNotEquals(Typeface.DEFAULT, font);
        for (int id : new int[]{R.id.share, R.id.feedback, R.id.about_credits_title, R.id.about_credits_content,
                R.id.about_special_thanks_title, R.id.about_special_thanks_content,
                R.id.about_translations_title, R.id.about_translations_content}) {
            assertEquals(font, ((TextView) about.findViewById(id)).getTypeface());
        }

        about.findViewById(R.id.share).performClick();
        // getNextStartedActivity takes the intent off the started queue, so each click's intent is
        // read straight after that click. Reading both after the second click would match them
        // wrongly.
        Intent share = chosen(shadowOf(about).getNextStartedActivity(), "Share using");
        assertEquals("text/plain", share.getType());
        assertEquals(about.getString(R.string.steve_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppHost.analyticsLogged("share_click"));

        about.findViewById(R.id.feedback).performClick();
        Intent feedback = chosen(shadowOf(about).getNextStartedActivity(), "Send mail using");
        assertEquals("message/rfc822", feedback.getType());
        // The feedback intent must name exactly one recipient.
        assertArrayEquals(new String[]{"steve@example.com"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Steve Android feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(AppHost.analyticsLogged("feedback_click"));

        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one span is clickable, and it must cover the text that ends the description.
        assertEquals(1, links.length);
        assertEquals("licenses.", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling the span's onClick directly stands in for a tap on the link. It must start the
        // licence screen.
        links[0].onClick(description);
        assertEquals(LicenseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Simulates the toolbar's Up button. The test expects it to finish this screen rather than
        // start another one.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

}
