// Stand-in for Firebase Authentication's user (com.google.firebase:firebase-auth), which is not
// served here: an account kept by the FirebaseAuth stand-in, read from its accounts file on each
// call. Only what this app calls is provided.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return FirebaseAuth.prefs().getString(email + ".name", null);
    }

    public boolean isEmailVerified() {
        return FirebaseAuth.prefs().getBoolean(email + ".verified", false);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        FirebaseAuth.prefs().edit().putString(email + ".name", request.displayName).apply();
        return Tasks.forResult(null);
    }

    /** No mail can be sent here, so the e-mail counts as verified at once. */
    public Task<Void> sendEmailVerification() {
        FirebaseAuth.prefs().edit().putBoolean(email + ".verified", true).apply();
        return Tasks.forResult(null);
    }
}
