/*
 * Holds a single constant, _all, with the value zero.
 */
package ro.tormerel.android.tvseriescollector;

public class BR {
    public static final int _all = 0;
}
