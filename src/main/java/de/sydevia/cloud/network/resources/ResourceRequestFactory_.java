/*
 * Wires the inherited collaborator fields of ResourceRequestFactory from a Context.
 */
package de.sydevia.cloud.network.resources;

import android.content.Context;

import de.sydevia.cloud.network.SessionHandlingAccess_;
import de.sydevia.cloud.network.SessionRequestFactory_;

public final class ResourceRequestFactory_
    extends ResourceRequestFactory
{

    private Context context_;

    private ResourceRequestFactory_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a fresh instance on every call, not a shared one.
     */
    public static ResourceRequestFactory_ getInstance_(Context context) {
        return new ResourceRequestFactory_(context);
    }

    private void init_() {
        sessionRequestFactory = SessionRequestFactory_.getInstance_(context_);
        sessionHandling = SessionHandlingAccess_.getInstance_(context_);
        context = context_;
    }

    /**
     * Re-runs init_, so all three inherited fields are replaced with instances looked up for the
     * new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
