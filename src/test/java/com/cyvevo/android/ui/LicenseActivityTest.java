/*
 * Checks under Robolectric that the licence screen runs in the app's application, titles its
 * action bar "Back", shows text naming the Apache licence and DejaVu, and finishes on the up item.
 */
package com.cyvevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevo.android.SteveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void showsTheLicenceTextAndUpGoesBack() {
        // setupActivity runs create, start and resume first, so the views and action bar exist.
        LicenseActivity activity = Robolectric.setupActivity(LicenseActivity.class);

        assertTrue(activity.getApplication() instanceof SteveApplication);
        assertEquals("Back", activity.getSupportActionBar().getTitle());
        // The casts expect the text as the first child of the content frame's first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String licence = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(licence.contains("Apache License, Version 2.0"));
        assertTrue(licence.contains("DejaVu"));

        // android.R.id.home is the up arrow's id.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

}
