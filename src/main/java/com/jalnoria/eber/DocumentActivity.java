/*
 * Shows a fixed screen whose continue button and back key both depend on the
 * is_click_inside_drawer extra, which is read once in onCreate. Each resume registers the activity
 * as trip and network listener. The network callback swaps the no-internet dialog, and the trip
 * callbacks do nothing.
 */
package com.jalnoria.eber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cheelax.user.R;

/**
 * Tells the user the documents are being reviewed. Opened from the drawer it only closes; in the
 * sign-in chain (openNextScreen, PaymentActivity's skip) it continues to the main screen, and back
 * asks to exit.
 */
public class DocumentActivity extends BaseActivity {
    /**
     * Stays false when the intent has no extras or no such key, so a plain launch takes the
     * sign-in path.
     */
    private boolean isClickInsideDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        setTitleText(getString(R.string.text_documents));
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        if (getIntent().getExtras() != null) {
            isClickInsideDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
        }
        findViewById(R.id.btnDocumentContinue).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isClickInsideDrawer) {
            onBackPressed();
        } else {
            openMainDrawerActivity();
            // Finishing here means back on the main screen does not return to this one.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isClickInsideDrawer) {
            super.onBackPressed();
            // Plays the reverse of the slide-in used when screens are opened from the drawer.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showExitDialog(this);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onTripDeclined() {
    }

    @Override
    public void onTripApproved() {
    }

    @Override
    public void onToolbarAction() {
        // The toolbar arrow uses the same back logic, so in the sign-in chain it asks to exit too.
        onBackPressed();
    }
}
