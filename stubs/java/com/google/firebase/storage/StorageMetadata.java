// Stand-in for Cloud Storage for Firebase's StorageMetadata: name, content type, times and size of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String name;
    private final String contentType;
    private final long created;
    private final long updated;
    private final long size;

    StorageMetadata(String name, String contentType, long created, long updated, long size) {
        this.name = name;
        this.contentType = contentType;
        this.created = created;
        this.updated = updated;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public long getCreationTimeMillis() {
        return created;
    }

    public long getUpdatedTimeMillis() {
        return updated;
    }

    public long getSizeBytes() {
        return size;
    }
}
