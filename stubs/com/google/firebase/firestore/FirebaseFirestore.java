// Stand-in for Cloud Firestore: a small document store in memory, no server. Writes succeed on the
// main looper unless a test has called failNextWrite(); tests read documents with getDocuments().
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Collection path to (document id to fields). */
    private static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();
    private static boolean failNext;

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Stand-in test hook: the documents stored in a collection, by id. */
    public static synchronized Map<String, Map<String, Object>> getDocuments(String collectionPath) {
        Map<String, Map<String, Object>> docs = STORE.get(collectionPath);
        return docs == null ? new LinkedHashMap<>() : new LinkedHashMap<>(docs);
    }

    /** Stand-in test hook: the next write fails with an exception and stores nothing. */
    public static synchronized void failNextWrite() { failNext = true; }

    /** Stand-in test hook: empties the store. */
    public static synchronized void clearAll() {
        STORE.clear();
        failNext = false;
    }

    static synchronized Exception write(String collectionPath, String id, Map<String, Object> data) {
        if (failNext) {
            failNext = false;
            return new Exception("Stand-in write failure");
        }
        STORE.computeIfAbsent(collectionPath, k -> new LinkedHashMap<>()).put(id, data);
        return null;
    }
}
