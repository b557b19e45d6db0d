// Stand-in for Firebase Authentication's AuthCredential: carries the Google ID token to signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
