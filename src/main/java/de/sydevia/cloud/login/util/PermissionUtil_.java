/*
 * Supplies one shared PermissionUtil, built on first use from the application context, and fills
 * in the superclass's preference storage and context fields before handing it out.
 */
package de.sydevia.cloud.login.util;

import android.content.Context;

import de.sydevia.cloud.login.user.PreferenceStorage_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionUtil_
    extends PermissionUtil
{

    private static PermissionUtil_ instance_;
    private Context context_;

    private PermissionUtil_(Context context) {
        context_ = context;
    }

    public static PermissionUtil_ getInstance_(Context context) {
        // Later calls return the same instance and ignore their context argument; the view
        // notifier is cleared while the instance is built and put back afterwards.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PermissionUtil_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferenceStorage = PreferenceStorage_.getInstance_(context_);
        context = context_;
    }

}
