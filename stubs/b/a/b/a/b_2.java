package b.a.b.a;

/** Stand-in for the analytics SDK's EventHandler: handle(event). */
public interface b_2 {
    void a(a_2 event);
}
