// Stand-in for Play Services SafetyNet (not served here).
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
