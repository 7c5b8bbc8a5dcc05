/*
 * Span created by FontStyler.styleText. It keeps the Context so the shared typefaces can be loaded
 * lazily, the first time the span is measured or drawn.
 */
package de.sydevia.cloud.utilities.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Custom span class that replaces the Typeface and uses Subpixel drawing.
 */
public class TypefaceSpan extends MetricAffectingSpan
{
    private final FontStyler font;
    private final Context    context;

    public TypefaceSpan( Context context, FontStyler font )
    {
        this.font = font;
        this.context = context;
    }

    /**
     * Measuring and drawing both get the same typeface and flag, so the laid-out width matches the
     * glyphs that are drawn.
     */
    @Override
    public void updateMeasureState( TextPaint paint )
    {
        applyToPaint( paint );
    }

    @Override
    public void updateDrawState( TextPaint textPaint )
    {
        applyToPaint( textPaint );
    }

    private void applyToPaint( TextPaint paint )
    {
        Typeface tf = font.getTypeface( context );
        paint.setTypeface( tf );
        // OR-ing keeps any flags the paint already carries.
        paint.setFlags( paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG );
    }
}
