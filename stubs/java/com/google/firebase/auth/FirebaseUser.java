/* Stand-in for Firebase Auth's user (a sign-in service, not rebuilt): holds the uid it was given. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
