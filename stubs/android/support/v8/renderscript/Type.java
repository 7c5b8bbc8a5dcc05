/*
 * Stand-in for the support RenderScript library (not served): blurs on the CPU in plain Java, see README.
 */
package android.support.v8.renderscript;

/** Width and height of an allocation. */
public class Type {

    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
