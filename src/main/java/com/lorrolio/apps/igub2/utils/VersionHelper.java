package com.lorrolio.apps.igub2.utils;

/**
 * Compares dotted version names part by part as numbers, so "1.0.33" is older than "1.0.100" and
 * "1.1" equals "1.1.0".
 */
public class VersionHelper {

    /**
     * Returns -1 when a is older than b, 0 when both are the same version and 1 when a is newer.
     */
    public static int compare(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }
}
