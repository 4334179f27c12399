/* Stand-in for Cloud Firestore (a database server that can't be had here): a small working
 * replacement that reads each document from the JSON file <dir>/<collection>/<document>.json,
 * where <dir> is the system property "firestore.dir" (default stubs/firestore). */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // the replacement has no cache to configure: every read goes to the file
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(System.getProperty("firestore.dir", "stubs/firestore"), collectionPath);
    }
}
