/* Stand-in for a Firestore collection (see FirebaseFirestore): a folder of JSON documents. */
package com.google.firebase.firestore;

import java.io.File;

public class CollectionReference {
    private final File folder;

    CollectionReference(String root, String collectionPath) {
        folder = new File(root, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(new File(folder, documentPath + ".json"));
    }
}
