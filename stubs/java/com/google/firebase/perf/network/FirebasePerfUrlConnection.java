// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: connections are used as they are.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
