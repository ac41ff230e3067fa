package com.jh.ali;

/**
 * The product's own API ad platforms are numbered 5xx: {5, the API's ad source} (521: source 21,
 * the full-screen splash).
 */
public class DbtApiHelper {

    public static int[] getDbtApiIds(int platId) {
        // Example: 521 gives {5, 21}. Ids over 999 give a first part over 9.
        return new int[]{platId / 100, platId % 100};
    }
}
