// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
// here and whose sign-in service can't be reached. E-mail and password accounts are kept on the
// device, in the app's private SharedPreferences file "firebase_auth": for each account (keyed
// by the lower-cased e-mail) the SHA-256 of its password, its display name and whether its
// e-mail is verified; and the signed-in e-mail, kept until signOut. Calls answer with Tasks of
// the real play-services-tasks, already complete; listeners run on the main looper as with the
// real service. Only what this app calls is provided.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String KEY_CURRENT = "current";

    // The messages of the real service that LoginView tells apart.
    private static final String BADLY_FORMATTED = "The email address is badly formatted.";
    private static final String IN_USE = "The email address is already in use by another account.";
    private static final String NO_USER = "There is no user record corresponding to this identifier.";
    private static final String WRONG_PASSWORD = "The password is invalid.";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The accounts file. FirebaseApp.initializeApp(context) keeps no app (and so no context)
     * without google-services options, and getInstance() takes no context, so the application of
     * the running process is used.
     */
    static SharedPreferences prefs() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }

    public FirebaseUser getCurrentUser() {
        String email = prefs().getString(KEY_CURRENT, null);
        return email != null ? new FirebaseUser(email) : null;
    }

    /** Creates the account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseException(BADLY_FORMATTED));
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        SharedPreferences prefs = prefs();
        if (prefs.contains(key + ".password")) {
            return Tasks.forException(new FirebaseException(IN_USE));
        }
        prefs.edit().putString(key + ".password", hash(password)).putString(KEY_CURRENT, key).apply();
        return Tasks.forResult(new AuthResult() {});
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseException(BADLY_FORMATTED));
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        SharedPreferences prefs = prefs();
        String stored = prefs.getString(key + ".password", null);
        if (stored == null) {
            return Tasks.forException(new FirebaseException(NO_USER));
        }
        if (!stored.equals(hash(password))) {
            return Tasks.forException(new FirebaseException(WRONG_PASSWORD));
        }
        prefs.edit().putString(KEY_CURRENT, key).apply();
        return Tasks.forResult(new AuthResult() {});
    }

    /** No mail can be sent here: succeeds for a known account, changes nothing. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseException(BADLY_FORMATTED));
        }
        if (!prefs().contains(email.trim().toLowerCase(Locale.ROOT) + ".password")) {
            return Tasks.forException(new FirebaseException(NO_USER));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        prefs().edit().remove(KEY_CURRENT).apply();
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
