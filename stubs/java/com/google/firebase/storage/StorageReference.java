// Stand-in for Cloud Storage for Firebase's StorageReference: a path in the local bucket folder. Files are listed
// in name order, described from the file itself and downloaded from https://service.example/storage/<path>, which
// the stand-in web service serves from the same folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageReference {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("pdf", "application/pdf");
        TYPES.put("txt", "text/plain");
        TYPES.put("csv", "text/csv");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String joined = (path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Lists only the files directly in the folder, sorted by name, whereas Firebase's ListResult
     * also names subfolders as prefixes.
     */
    public Task<ListResult> listAll() {
        return StandIn.task(() -> {
            List<StorageReference> items = new ArrayList<>();
            File[] files = file().listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    items.add(child(f.getName()));
                }
            }
            return new ListResult(items);
        });
    }

    public Task<Uri> getDownloadUrl() {
        return StandIn.task(() -> {
            existing();
            Uri.Builder url = new Uri.Builder().scheme("https").authority("service.example").appendPath("storage");
            for (String segment : path.split("/")) {
                url.appendPath(segment);
            }
            return url.build();
        });
    }

    public Task<StorageMetadata> getMetadata() {
        return StandIn.task(() -> {
            File f = existing();
            BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
            String name = f.getName();
            // The content type is guessed from the file extension, whereas Firebase returns the
            // type stored with the upload.
            String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(name);
            }
            return new StorageMetadata(name, type != null ? type : "application/octet-stream",
                    attrs.creationTime().toMillis(), attrs.lastModifiedTime().toMillis(), f.length());
        });
    }

    private File file() {
        return new File(System.getProperty("standin.storage.dir", "stubs/storage"), path);
    }

    /**
     * A missing file fails the task with FileNotFoundException, whereas Firebase fails it with a
     * StorageException whose code is object-not-found.
     */
    private File existing() throws FileNotFoundException {
        File f = file();
        if (!f.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        return f;
    }
}
