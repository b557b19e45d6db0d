// Stand-in for Cloud Storage for Firebase's FirebaseStorage: the bucket is a local folder laid out like it, the
// system property standin.storage.dir (default "stubs/storage").
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
