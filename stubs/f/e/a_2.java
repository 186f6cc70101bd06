package f.e;

import androidx.collection.ArrayMap;

/**
 * Stand-in for the obfuscated name of androidx.collection's ArrayMap, which it extends.
 */
public class a_2<K, V> extends ArrayMap<K, V> {
}
