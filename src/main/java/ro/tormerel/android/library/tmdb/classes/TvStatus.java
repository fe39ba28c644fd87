/*
 * Show airing states, each with a fixed int code from 0 to 2 that fromValue turns back into a
 * constant. Any code outside 0 and 1, such as 7 or -1, becomes STATUS_ENDED.
 */
package ro.tormerel.android.library.tmdb.classes;

public enum TvStatus {
    STATUS_AIRING(0),
    STATUS_ON_BREAK(1),
    STATUS_ENDED(2),
    ;

    private final int value;

    TvStatus (int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TvStatus fromValue(int value){
        switch (value) {
            case 0: {
                return STATUS_AIRING;
            }
            case 1: {
                return STATUS_ON_BREAK;
            }
            default:
                return STATUS_ENDED;
        }
    }
}
