// Stand-in for Firebase Authentication's sign-in result (com.google.firebase:firebase-auth),
// which is not served here. The app reads nothing from it: the signed-in user is
// FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public interface AuthResult {
}
