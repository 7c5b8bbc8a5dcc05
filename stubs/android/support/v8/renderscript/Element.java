/*
 * Stand-in for the support RenderScript library (not served): blurs on the CPU in plain Java, see README.
 */
package android.support.v8.renderscript;

/** The pixel format of an allocation; only 4 x 8 bit (ARGB_8888 pixels) is provided. */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
