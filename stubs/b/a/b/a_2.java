package b.a.b;

/** Stand-in for the analytics SDK's data-collection default change event: the new setting. */
public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
