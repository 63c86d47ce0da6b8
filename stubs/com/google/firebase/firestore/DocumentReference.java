// Stand-in for Cloud Firestore's DocumentReference: set() stores a map in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        if (path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + path + " has " + path.split("/").length);
        }
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public String getPath() { return path; }

    /** Stores the map's entries as the document's fields; the task completes on the main looper. */
    public Task<Void> set(Object data) {
        if (!(data instanceof Map)) throw new IllegalArgumentException("The stand-in stores maps only");
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) fields.put(String.valueOf(e.getKey()), e.getValue());
        Exception error = FirebaseFirestore.write(path.substring(0, path.lastIndexOf('/')), getId(), fields);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (error == null) source.setResult(null); else source.setException(error);
        return source.getTask();
    }
}
