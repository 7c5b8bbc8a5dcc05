/*
 * TextView whose constructors hand their XML attributes to FontStyler after super construction;
 * without attributes, as in the code-only constructor, the default typeface stays.
 */
package de.sydevia.cloud.utilities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyledTextView extends TextView
{
    public StyledTextView( Context context )
    {
        super( context );
        FontStyler.applyAttributes( this, context, null );
    }

    public StyledTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        FontStyler.applyAttributes( this, context, attrs );
    }

    public StyledTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        FontStyler.applyAttributes( this, context, attrs );
    }
}
