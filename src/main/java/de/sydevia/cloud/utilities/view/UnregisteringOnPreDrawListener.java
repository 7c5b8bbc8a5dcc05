/*
 * Runs code once, just before the next draw pass of a view's tree, then stops listening.
 * performOnPreDraw registers a listener on the view's ViewTreeObserver. On the first pre-draw, the
 * listener removes itself and returns the callable's result, which decides whether that frame is
 * drawn.
 */
package de.sydevia.cloud.utilities.view;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Callable;

public class UnregisteringOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    private final View baseView;
    private final Callable<Boolean> callable;

    private UnregisteringOnPreDrawListener( View baseView, Callable<Boolean> callable )
    {
        this.baseView = baseView;
        this.callable = callable;
    }

    public static void performOnPreDraw( View view, final Runnable runnable )
    {
        // The Runnable form always answers true, so the frame goes ahead.
        Callable<Boolean> callable = () ->
        {
            runnable.run();
            return true;
        };
        view.getViewTreeObserver().addOnPreDrawListener( new UnregisteringOnPreDrawListener( view, callable ) );
    }

    public static void performOnPreDraw( View view, Callable<Boolean> callable )
    {
        view.getViewTreeObserver().addOnPreDrawListener( new UnregisteringOnPreDrawListener( view, callable ) );
    }

    @Override
    public boolean onPreDraw()
    {
        // Removing the listener first means it is gone even if the callable throws.
        unregister();

        try
        {
            // A null or false result cancels the current draw pass.
            return Boolean.TRUE.equals( callable.call() );
        }
        catch ( Exception _e )
        {
            throw new RuntimeException( "Exception in UnregisteringOnPreDrawListener", _e );
        }
    }

    private void unregister()
    {
        if ( this.baseView != null )
        {
            this.baseView.getViewTreeObserver().removeOnPreDrawListener( this );
        }
    }
}
