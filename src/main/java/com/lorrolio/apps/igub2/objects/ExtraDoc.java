package com.lorrolio.apps.igub2.objects;

import android.net.Uri;

import java.io.Serializable;

/**
 *  Element de la capçalera de l'apartat EXTRA d'informació sobre el Grau
 *  per afegir els apunts/exàmens relacionats amb el tema
 *
 */
public class ExtraDoc implements Serializable {

    public String name;
    public String type;
    public long timestamp_creation;
    public long size;
    /**
     * The Uri field is not itself Serializable, so Java serialization of this object will fail
     * while it is set.
     */
    public Uri uri;
    public boolean downloaded;
    /**
     * The constructor does not set this, so it stays 0 until assigned.
     */
    public long downloadId;

    public ExtraDoc(String name, String type, long timestamp_creation, long size, Uri uri, boolean downloaded) {
        this.name = name;
        this.type = type;
        this.timestamp_creation = timestamp_creation;
        this.size = size;
        this.uri = uri;
        this.downloaded = downloaded;
    }
}
