/*
 * Shows an update dialog on the UI thread, filled with the update title, text and URI from an
 * UpdateConfig. The dialog comes in an optional variant and a forced variant. Both public methods
 * may be called from any thread, because the work is posted through ConsumerUtil.runInUIThread. If
 * showing the dialog throws, the force flag is stored in UpdateService instead.
 */
package de.sydevia.cloud.update;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.sydevia.cloud.R;
import de.sydevia.cloud.update.dialog.UpdateDialog;
import de.sydevia.cloud.utilities.ConsumerUtil;
import de.sydevia.cloud.utilities.modaldialog.ModalDialogs;

public class UpdatePresenter {

   private static final String TAG = UpdatePresenter.class.getSimpleName();
   private final FragmentActivity activity;

   public UpdatePresenter(FragmentActivity activity) {
      this.activity = activity;
   }

   public void informAboutUpdate(UpdateConfig config) {
      Log.i(TAG, "informAboutUpdate thread: " + Thread.currentThread().getId());

      // The config getters run inside the posted task, so they read the config's values at that
      // time.
      ConsumerUtil.runInUIThread(() -> {
         Log.i(TAG, "informAboutUpdate in ui thread: " + Thread.currentThread().getId());
         Bundle dialogFragmentParams = new Bundle();
         dialogFragmentParams.putString("title", config.getUpdateTitle());
         dialogFragmentParams.putString("text", config.getUpdateText());
         // The boolean stored under "force" is what separates this optional dialog from the
         // forceUpdate one.
         dialogFragmentParams.putBoolean("force", false);
         dialogFragmentParams.putString("updateURI", config.getUpdateUri());
         openDialog(activity, dialogFragmentParams, false);

      });
   }

   /**
    * The force argument is used only on failure; it decides what UpdateService.setForceUpdate
    * stores.
    */
   private void openDialog(FragmentActivity activity, Bundle dialogFragmentParams, boolean force) {
      try {
         // Passes -1 as the width and the dialog_height dimension as the height, with the Bundle
         // wrapped as a one-element Parcelable array.
         ModalDialogs.showWithSize(activity.getSupportFragmentManager(), UpdateDialog.class, -1, activity.getResources().getDimensionPixelSize(R.dimen.dialog_height), new Parcelable[]{dialogFragmentParams});
      } catch(Exception ex) {
         Log.i(TAG, "forceUpdate dialog start failed activity might be destroyed() thread: " + Thread.currentThread().getId());
         // Any exception while showing the dialog is logged, and the flag is kept: false from
         // informAboutUpdate, true from forceUpdate.
         UpdateService.setForceUpdate(force);
      }
   }

   /**
    * Does the same as informAboutUpdate, but uses the force title and text and sets the force flag
    * to true.
    */
   public void forceUpdate(UpdateConfig config) {
      Log.i(TAG, "forceUpdate thread: " + Thread.currentThread().getId());

      ConsumerUtil.runInUIThread(() -> {
         Log.i(TAG, "forceUpdate in ui thread: " + Thread.currentThread().getId());
         Bundle dialogFragmentParams = new Bundle();
         dialogFragmentParams.putString("title", config.getForceUpdateTitle());
         dialogFragmentParams.putString("text", config.getForceUpdateText());
         dialogFragmentParams.putBoolean("force", true);
         dialogFragmentParams.putString("updateURI", config.getUpdateUri());
         openDialog(activity, dialogFragmentParams, true);
      });
   }
}
