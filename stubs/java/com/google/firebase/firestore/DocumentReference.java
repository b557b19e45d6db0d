// Stand-in for Cloud Firestore's DocumentReference: reads and writes the document kept under its path (Paper
// keys cannot hold "/", so ":" stands for it). set replaces the whole document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

public class DocumentReference {
    private final String key;

    DocumentReference(String path) {
        key = path.replace('/', ':');
    }

    public Task<DocumentSnapshot> get() {
        return StandIn.task(() -> new DocumentSnapshot(Paper.book("standin_firestore").read(key, new HashMap<>())));
    }

    public Task<Void> set(Map<String, Object> data) {
        return StandIn.task(() -> {
            Paper.book("standin_firestore").write(key, new HashMap<>(data));
            return null;
        });
    }
}
