/*
 * Maps four Roboto font choices to typefaces loaded from the app's assets, and applies them to
 * whole text views or to spans of text. The four typefaces live in static fields that every
 * constant shares. They are loaded together by the first call that needs one, using the Context
 * that call passes. Styled views call applyAttributes from their constructors to read the font
 * attribute and set the chosen typeface. styleText instead wraps a string in a TypefaceSpan, which
 * looks the typeface up each time the text is measured or drawn.
 */
package de.sydevia.cloud.utilities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import de.sydevia.cloud.R;

/**
 * Constant order matters: the font attribute is used as an index into values(), and getTypeface
 * matches on ordinal. So RobotoRegular must stay 0, RobotoBold 1, RobotoLight 2 and RobotoMedium
 * 3.
 */
public enum FontStyler
{
    RobotoRegular,
    RobotoBold,
    RobotoLight,
    RobotoMedium;

    private static Typeface boldTypeface;

    private static                                                                                                                                              Typeface regularTypeface;

    private static Typeface lightTypeface;

    private static Typeface mediumTypeface;

    public static void applyAttributes( TextView textView, Context context, AttributeSet attrs )
    {
        // Layout editor previews, and views built without XML attributes, keep their default
        // typeface.
        if ( textView.isInEditMode() || attrs == null )
        {
            return;
        }

        TypedArray styledAttributes = context.obtainStyledAttributes( attrs, R.styleable.StyledTextView );
        if ( styledAttributes == null )
        {
            return;
        }
        // When the attribute is absent, the default 1 selects RobotoBold. A value outside 0 to 3
        // throws ArrayIndexOutOfBoundsException at the array lookup.
        int fontIndex = styledAttributes.getInt( R.styleable.StyledTextView_font, 1 );
        FontStyler.values()[fontIndex].applyTo( context, textView );

        styledAttributes.recycle();
    }

    public static SpannableString styleText( String text, FontStyler font, Context context )
    {
        SpannableString spannableString = new SpannableString( text );
        spannableString.setSpan( new TypefaceSpan( context, font ), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        return spannableString;
    }

    private static void loadTypefaces( Context context )
    {
        // Only the bold and regular fields are tested, because this block assigns all four
        // together.
        if ( boldTypeface == null && regularTypeface == null )
        {
            boldTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Bold.ttf" );
            regularTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Regular.ttf" );
            lightTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Light.ttf" );
            mediumTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Medium.ttf" );
        }
    }

    public Typeface getTypeface( Context context )
    {
        loadTypefaces( context );
        return this.ordinal() == 0 ? regularTypeface : this.ordinal() == 1 ? boldTypeface : this.ordinal() == 2 ? lightTypeface : this.ordinal() == 3 ? mediumTypeface : null;
    }

    private void applyTo( Context context, TextView textView )
    {
        Typeface newTypeface = resolveTypeface( context );
        textView.setTypeface( newTypeface );
    }

    private Typeface resolveTypeface( Context context )
    {
        loadTypefaces( context );

        Typeface typeface;
        switch ( this )
        {
            case RobotoBold:
                typeface = boldTypeface;
                break;

            case RobotoRegular:
                typeface = regularTypeface;
                break;

            case RobotoLight:
                typeface = lightTypeface;
                break;

            case RobotoMedium:
                typeface = mediumTypeface;
                break;

            default:
                throw new IllegalStateException( "Switch without case for " + this );
        }
        return typeface;
    }
}
