/*
 * Offline banner that is visible while the network is unavailable and gone otherwise; every
 * constructor inflates its layout. showingOffline remembers the last state reported, so the
 * listener hears only transitions: show, show, hide yields true once, then false once.
 */
package de.sydevia.cloud.connectivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.sydevia.cloud.R;

public class NetworkStateView extends FrameLayout {
    private VisibilityListener listener;
    private boolean showingOffline;

    public NetworkStateView(Context context) {
        super(context);

        init();
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NetworkStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public void setNetworkAvailable(boolean availability) {
        if (availability) {
            hide();
        } else {
            show();
        }
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void init() {
        inflate(getContext(), R.layout.network_state_view, this);
    }

    private void hide() {
        setVisibility(View.GONE);

        // The flag changes only while a listener is set. Without one no state is remembered, and
        // the first transition after a listener is set is judged against the earlier value.
        if (showingOffline && listener != null) {
            showingOffline = false;
            listener.onVisibilityChanged(false);
        }
    }

    private void show() {
        setVisibility(View.VISIBLE);

        if (!showingOffline && listener != null) {
            showingOffline = true;
            listener.onVisibilityChanged(true);
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
