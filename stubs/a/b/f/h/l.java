package a.b.f.h;

/** Stand-in for the support library's Pair: a_5 is first, b is second. */
public class l<F, S> {

    public final F a_5;
    public final S b;

    public l(F first, S second) {
        a_5 = first;
        b = second;
    }
}
