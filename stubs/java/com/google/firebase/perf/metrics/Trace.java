// Stand-in for Firebase Performance Monitoring's Trace: records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    public void start() {
    }

    public void putAttribute(String attribute, String value) {
    }

    public void stop() {
    }
}
