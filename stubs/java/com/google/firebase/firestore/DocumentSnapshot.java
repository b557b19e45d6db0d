// Stand-in for Cloud Firestore's DocumentSnapshot: the fields of a document as read (empty if it does not exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean contains(String field) {
        return fields.containsKey(field);
    }

    /** A stored whole number reads back as Long, as in Firestore. */
    public Long getLong(String field) {
        Object value = fields.get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
