/*
 * Draws a blurred, downsampled snapshot of another view over this view's area. On each onDraw the
 * target view is rendered through a scaled canvas into a small bitmap, blurred by a RenderScript
 * intrinsic into a second bitmap, then drawn back scaled up and shifted to the target's position.
 * prepareBitmaps rebuilds the bitmaps, canvas and allocations only when the target's size, the
 * downsample factor or the RenderScript context has changed. Detaching destroys the RenderScript
 * context, and attaching again recreates it.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.garlerio.access.apps.musicplayer.R;

/**
 * BlurringView draws a blurred copy of another <code>View</code>, set by
 * {@link #setBlurredView(View)}, at that view's position.
 * </p>
 * The amount of blur can be set by {@link #setBlurRadius(int)}. {@link #setDownsampleFactor(int)}
 * sets the factor by which the view is scaled down before it is blurred and scaled up again.
 */
public class BlurringView extends View {

    /**
     * Destroyed and nulled on detach; onAttachedToWindow treats null as the sign that it must
     * rebuild.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;

    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private View blurredView;

    /**
     * The input bitmap holds the downscaled snapshot and the output bitmap holds the blurred
     * result; both share one padded size.
     */
    private Bitmap inputBitmap;
    private Bitmap outputBitmap;

    private Canvas bitmapCanvas;

    private int downsampleFactor;

    private int blurRadius;

    private int lastWidth;
    private int lastHeight;
    /**
     * Forces a rebuild on the next prepareBitmaps; set when the factor changes or RenderScript is
     * recreated.
     */
    private boolean sizeChanged;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor neither RenderScript nor the attributes are set up, so blurScript
        // stays null.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.PxBlurringView);

        initRenderScript(context);
        Resources resources = getResources();

        // Local default for the radius attribute; the field itself is assigned in setBlurRadius.
        int blurRadius = resources.getInteger(R.integer.default_blur_radius);

        setDownsampleFactor(typedArray.getInt(
            R.styleable.PxBlurringView_downsampleFactor,
            resources.getInteger(R.integer.default_downsample_factor)));
        setBlurRadius(typedArray.getInt(
            R.styleable.PxBlurringView_blurRadius, blurRadius));

        typedArray.recycle();
    }

    public void setBlurredView(View view) {
        this.blurredView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null || !prepareBitmaps()) {
            return;
        }

        // fill the bitmap with the blurred view's background color
        if (blurredView.getBackground() != null && blurredView
                .getBackground() instanceof ColorDrawable) {
            inputBitmap.eraseColor(((ColorDrawable) blurredView
                .getBackground()).getColor());
        } else {
            inputBitmap.eraseColor(0);
        }

        // draw the view on the bitmap
        blurredView.draw(bitmapCanvas);

        // blur the bitmap
        applyBlur();

        // draw the bitmap on the canvas
        canvas.save();
        // Shifts by the offset between the two views, then scales by the factor so the small
        // bitmap covers the target's full size; for example, factor 4 turns a 104-pixel bitmap
        // into 416 pixels.
        canvas.translate(blurredView.getX() - getX(), blurredView.getY() -
                                                      getY());
        canvas.scale(downsampleFactor, downsampleFactor);
        canvas.drawBitmap(outputBitmap, 0, 0, null);
        canvas.restore();
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        // The radius is also kept in the field so it can be applied again to a recreated script in
        // onAttachedToWindow.
        blurScript.setRadius(blurRadius);
    }

    public void setDownsampleFactor(int downsampleFactor) {
        // Zero would divide by zero in prepareBitmaps; negative values are rejected as well.
        if (downsampleFactor <= 0) {
            throw new IllegalArgumentException(
                "Downsample factor must be greater than 0.");
        }

        // Only an actual change sets sizeChanged, so setting the same factor again keeps the
        // buffers.
        if (this.downsampleFactor != downsampleFactor) {
            this.downsampleFactor = downsampleFactor;
            sizeChanged = true;
        }
    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 elements match the four bytes per pixel of the ARGB_8888 bitmaps.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    protected boolean prepareBitmaps() {

        int width = blurredView.getWidth();
        int height = blurredView.getHeight();

        if (bitmapCanvas == null || sizeChanged || lastWidth != width ||
            lastHeight != height) {
            sizeChanged = false;
            lastWidth = width;
            lastHeight = height;

            int scaledWidth = width / downsampleFactor;
            int scaledHeight = height / downsampleFactor;

            // pad the scaled size up to the next multiple of 4
            scaledWidth = scaledWidth - scaledWidth % 4 + 4;
            scaledHeight = scaledHeight - scaledHeight % 4 + 4;

            // The bitmaps are reused when the padded size is unchanged, but the canvas and
            // allocations below are rebuilt on every pass through this branch, which keeps them
            // bound to the current RenderScript context.
            if (outputBitmap == null ||
                outputBitmap.getWidth() != scaledWidth ||
                outputBitmap.getHeight() != scaledHeight) {
                inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
                    Bitmap.Config.ARGB_8888);

                if (inputBitmap == null) {
                    return false;
                }

                outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
                    Bitmap.Config.ARGB_8888);

                if (outputBitmap == null) {
                    return false;
                }
            }
            bitmapCanvas = new Canvas(inputBitmap);
            // Shrinks drawing by the factor so the full-size target fits into the downsampled
            // bitmap.
            bitmapCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);

            inputAllocation = Allocation.createFromBitmap(
                    renderScript, inputBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // Reuses the input allocation's type, so its size and element match outputBitmap for
            // copyTo.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        }

        return true;
    }

    protected void applyBlur() {
        // Copies the snapshot in, blurs it into the output allocation and copies the result to
        // outputBitmap, which onDraw then draws.
        inputAllocation.copyFrom(inputBitmap);

        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);

        outputAllocation.copyTo(outputBitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // On the first attach, RenderScript already exists from the constructor, so this only runs
        // after a detach.
        if (renderScript == null && !isInEditMode()) {
            initRenderScript(getContext());
            blurScript.setRadius(blurRadius);
            // The old allocations belong to the destroyed context, so the next draw must recreate
            // them.
            sizeChanged = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }

    }
}
