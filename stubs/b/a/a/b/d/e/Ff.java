package b.a.a.b.d.e;

/** Stand-in for the measurement SDK's internal delegate type that measurement.a.a_2 wraps: type only. */
public class Ff {
}
