/*
 * Holds a string key with a string value; getKey returns the Pair's first field and getValue
 * returns its second.
 */
package jp.bravovel.wallet.adapter;

import android.util.Pair;

/**
 * キーと値が文字列のペア(Pair)
 *
 */
public class KeyValuePair extends Pair<String, String> {
    public KeyValuePair(final String key, final String value) {
        super(key, value);
    }

    public String getKey() {
        return first;
    }

    public String getValue() {
        return second;
    }


}
