// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

public class SetupIntentResult {

    private final SetupIntent intent;

    SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() {
        return intent;
    }
}
