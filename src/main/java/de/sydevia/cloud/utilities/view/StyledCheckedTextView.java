/*
 * CheckedTextView that sets its typeface from the font attribute via FontStyler after each
 * superclass constructor runs; when created from code without an AttributeSet, no font is applied
 * and the platform default remains.
 */
package de.sydevia.cloud.utilities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class StyledCheckedTextView extends CheckedTextView
{
    public StyledCheckedTextView( Context context )
    {
        super( context );
        FontStyler.applyAttributes( this, context, null );
    }

    public StyledCheckedTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        FontStyler.applyAttributes( this, context, attrs );        
    }

    public StyledCheckedTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        FontStyler.applyAttributes( this, context, attrs );        
    }

}
