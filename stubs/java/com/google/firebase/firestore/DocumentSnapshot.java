/* Stand-in for a Firestore document snapshot (see FirebaseFirestore): the fields of one JSON file. */
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public String getString(String field) {
        return fields.isNull(field) ? null : fields.optString(field);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot" + fields.names();
    }
}
