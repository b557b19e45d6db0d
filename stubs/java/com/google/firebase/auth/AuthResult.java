// Stand-in for Firebase Authentication's AuthResult: the user a sign-in made.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
