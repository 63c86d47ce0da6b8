// Stand-in for Cloud Firestore's CollectionReference.
package com.google.firebase.firestore;

/**
 * This stub has no auto-ID document() or add(), unlike the library's CollectionReference.
 */
public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        if (path == null || path.isEmpty() || path.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference: " + path);
        }
        this.path = path;
    }

    public String getPath() { return path; }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null.");
        }
        return new DocumentReference(path + "/" + documentPath);
    }
}
