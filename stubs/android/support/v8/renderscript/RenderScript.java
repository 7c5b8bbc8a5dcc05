/*
 * Stand-in for the support RenderScript library (not served): blurs on the CPU in plain Java, see README.
 */
package android.support.v8.renderscript;

import android.content.Context;

/** The context the other objects are created in; holds no native state here. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here; the library releases the context.
     */
    public void destroy() {
    }
}
