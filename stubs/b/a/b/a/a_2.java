package b.a.b.a;

/** Stand-in for the analytics SDK's published Event: a() = getPayload. */
public class a_2 {
    private final Object payload;

    public a_2(Object payload) {
        this.payload = payload;
    }

    public Object a() {
        return payload;
    }
}
