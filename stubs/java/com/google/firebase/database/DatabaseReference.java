/* Stand-in for a Firebase Realtime Database reference (an outside service, not rebuilt): the app
 * never sets one, and onDisconnect has nothing to release. */
package com.google.firebase.database;

public class DatabaseReference {
    public void onDisconnect() {
    }
}
