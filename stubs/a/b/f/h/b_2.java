package a.b.f.h;

import java.util.LinkedHashMap;

/** Stand-in for the support library's ArrayMap, used as a Map: java.util.LinkedHashMap, which
 * keeps insertion order. */
public class b_2<K, V> extends LinkedHashMap<K, V> {
}
