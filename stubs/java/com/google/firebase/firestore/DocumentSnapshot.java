/* Stand-in for a Firestore document snapshot (see FirebaseFirestore): the fields of one JSON file,
 * or none when the file is missing. */
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getString(String field) {
        return fields == null || fields.isNull(field) ? null : fields.optString(field);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot" + (fields == null ? "(missing)" : fields.names());
    }
}
