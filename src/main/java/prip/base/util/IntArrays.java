package prip.base.util;

/** Helpers for int arrays. */
public class IntArrays {

    /** A new array one element longer, with v at the end. */
    public static int[] append(int[] a, int v) {
        int[] r = java.util.Arrays.copyOf(a, a.length + 1);
        r[a.length] = v;
        return r;
    }

    public static boolean contains(int[] a, int v) {
        return countOf(a, v) > 0;
    }

    /** How often v occurs in a. */
    public static int countOf(int[] a, int v) {
        int n = 0;
        for (int x : a) {
            if (x == v) n++;
        }
        return n;
    }
}
