// Stand-in for Firebase Auth (not served here): signs in with whatever custom token it is given.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any non-empty token signs in here; Firebase Auth has its servers verify it.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return Tasks.forException(new IllegalArgumentException("Empty custom token"));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
