/* Stand-in for a Firestore document (see FirebaseFirestore): get() reads its JSON file off the
 * calling thread, as the real client does; a missing file gives a snapshot that does not exist, an
 * unreadable one fails the task. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DocumentReference {
    private static final Executor READER = Executors.newSingleThreadExecutor();
    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(READER, () -> new DocumentSnapshot(!file.exists() ? null
                : new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))));
    }
}
