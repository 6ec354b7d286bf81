package a.b.f.h;

import android.util.LongSparseArray;

/** Stand-in for the support library's LongSparseArray: android.util.LongSparseArray. */
public class h<E> extends LongSparseArray<E> {

    /** put */
    public void a(long key, E value) {
        put(key, value);
    }

    /** put */
    public void c(long key, E value) {
        put(key, value);
    }

    /** get */
    public E c(long key) {
        return get(key);
    }

    /** containsKey */
    public boolean a(long key) {
        return indexOfKey(key) >= 0;
    }

    /** size */
    public int b() {
        return size();
    }

    /** keyAt */
    public long a(int index) {
        return keyAt(index);
    }

    /** valueAt */
    public E c(int index) {
        return valueAt(index);
    }

    /** clear */
    public void a() {
        clear();
    }
}
