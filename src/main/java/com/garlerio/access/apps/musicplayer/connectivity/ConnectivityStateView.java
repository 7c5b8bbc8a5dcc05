/*
 * A banner that shows the current connection state and hides itself on wifi. setConnectivityState
 * picks the icon, the icon opacity and the message for each state, and the visibility helpers
 * report changes to an optional listener. The icon and description views are set from outside
 * after inflation, so state must not be set before they are bound.
 */
package com.garlerio.access.apps.musicplayer.connectivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlerio.access.apps.musicplayer.R;

import de.sydevia.cloud.utilities.view.StyledTextView;

public class ConnectivityStateView
    extends FrameLayout
{

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Last visibility reported to the listener. It changes only while a listener is set.
     */
    private boolean visible;
    private VisibilityListener visibilityListener;

    ImageView icon;
    StyledTextView description;
    LinearLayout container;

    public ConnectivityStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Add Ripple Effect to View
        TypedArray arr = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
        // Reads the theme's selectable background so taps show platform touch feedback. The typed
        // array must be recycled after reading.
        Drawable foregroundDrawable = arr.getDrawable(0);
        arr.recycle();

        setForeground(foregroundDrawable);
    }

    public void setConnectivityState(ConnectivityState state) {
        // Only the wifi state hides the banner. The mobile state shows a dimmer icon (0.85
        // opacity) than the two other states.
        if (ConnectivityState.Wifi == state) {
            setGone();

        } else if (ConnectivityState.Mobile == state) {
            setVisible();
            icon.setImageResource(R.drawable.ic_notification);
            icon.setAlpha(0.85f);
            description.setText(R.string.no_wifi_connection);

        } else if (ConnectivityState.None == state) {
            setVisible();
            icon.setImageResource(R.drawable.ic_notification);
            icon.setAlpha(1.0f);
            description.setText(R.string.no_internet_connection);

        } else if (ConnectivityState.OfflineOnly == state) {
            setVisible();
            icon.setImageResource(R.drawable.ic_status_offline);
            icon.setAlpha(1.0f);
            description.setText(R.string.offline_titles_only);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void displayOfflineOnlyOff() {
        // Keeps the banner shown with no icon and the all-titles message. Visibility and the
        // listener are left untouched.
        icon.setImageDrawable(null);
        description.setText(R.string.all_titles_shown);
    }

    private void setGone() {
        setVisibility(GONE);

        // The listener hears only transitions. Because visible starts false, a first setGone sends
        // nothing, while a first setVisible sends true.
        if (visible && visibilityListener != null) {
            visible = false;
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    private void setVisible() {
        setVisibility(VISIBLE);

        if (!visible && visibilityListener != null) {
            visible = true;
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    public void setListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
