// Stand-in for Cloud Firestore's FirebaseFirestore: documents are kept on the device, in the Paper book
// "standin_firestore", one entry per document path.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
