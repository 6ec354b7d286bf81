package android.support.v7.app;

/** Stand-in for the support library's AppCompatDelegate switch for vector drawables from
 * resources. The framework inflates vector drawables itself, so there is nothing to switch on. */
public final class AppCompatDelegate {

    private AppCompatDelegate() {
    }

    /**
     * The argument is ignored, whereas the library class keeps it in a static flag that
     * isCompatVectorFromResourcesEnabled reads back.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
