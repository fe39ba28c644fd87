/*
 * Collects strings in order and joins them on toString, placing the delimiter between items and
 * wrapping the result in an optional prefix and suffix.
 */
package ro.tormerel.android.tvseriescollector.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for joining a list of string
 */
public class StringJoiner {

    private List<String> items;
    private final String delimiter;
    private final String prefix;
    private final String suffix;

    public StringJoiner(String delimiter, String prefix, String suffix) {
        this.delimiter = delimiter;
        this.prefix = prefix;
        this.suffix = suffix;
        this.items = new ArrayList<>();
    }

    public StringJoiner(String delimiter) {
        this.delimiter = delimiter;
        this.prefix = "";
        this.suffix = "";
        this.items = new ArrayList<>();
    }

    /**
     * Returns this so calls can be chained.
     */
    public StringJoiner add(String text) {
        items.add(text);
        return this;
    }

    public StringJoiner addAll(List<String> newItems) {
        items.addAll(newItems);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(prefix);
        // The flag puts the delimiter before every item except the first: with delimiter ", ",
        // prefix "[" and suffix "]", items a and b give "[a, b]", and no items give "[]".
        boolean firstElement = true;
        for (String item : items) {
            if(firstElement) {
                firstElement = false;
            } else {
                result.append(delimiter);
            }
            result.append(item);
        }
        result.append(suffix);
        return result.toString();
    }
}
