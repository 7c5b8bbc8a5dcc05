/*
 * Button whose constructors apply the XML font attribute through FontStyler once the superclass
 * has built the view; the code-only constructor passes null attributes, so that button keeps the
 * default typeface.
 */
package de.sydevia.cloud.utilities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StyledButton extends Button
{
    public StyledButton( Context context )
    {
        super( context );
        FontStyler.applyAttributes( this, context, null );
    }

    public StyledButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        FontStyler.applyAttributes( this, context, attrs );
    }

    public StyledButton( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        FontStyler.applyAttributes( this, context, attrs );
    }
}
