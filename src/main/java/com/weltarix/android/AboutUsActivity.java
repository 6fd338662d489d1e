/*
 * Shows the about-us screen: when the activity is created, it inflates its layout and sets the
 * action bar title to the aboutUs string.
 */
package com.weltarix.android;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class AboutUsActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setTitle(R.string.aboutUs);
    }
}
