/*
 * Base class for content shown inside a ModalDialog. Subclasses override the template methods to
 * choose which buttons are visible, what they say and what OK and Cancel do, and they use the
 * protected helpers to change buttons and size at runtime. The owning dialog is kept in a field
 * that ModalDialog sets; until then it is looked up among the activity's support fragments. Each
 * button and size helper first checks that the dialog exists, is attached and has an activity, and
 * silently does nothing otherwise.
 */
package de.sydevia.cloud.utilities.modaldialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ModalContentFragment extends Fragment {

    private ModalDialog modalDialog;

    protected final void setButtonsVisible(boolean visible) {
        if (isDialogAvailable())
            getModalDialog().setButtonsVisible(visible);
    }

    /**
     * Returns the cached dialog or scans the activity's fragments; if several ModalDialogs are
     * present the last one in the list wins, and null is returned when none is found.
     */
    private ModalDialog getModalDialog() {
        // Check if there is an other more generic way:
        if (modalDialog == null) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ModalDialog) {
                    modalDialog = (ModalDialog) fragment;
                }
            }
        }
        return modalDialog;
    }

    /**
     * Called from ModalDialog.onCreateDialog, after which the fragment scan is no longer needed.
     */
    final void setModalDialog(ModalDialog modalDialog) {
        this.modalDialog = modalDialog;
    }

    protected final Dialog getDialog() {
        return getModalDialog() != null ? getModalDialog().getDialog() : null;
    }

    protected final void setOkEnabled(boolean isEnabled) {
        if (isDialogAvailable())
            getModalDialog().setOkEnabled(isEnabled);
    }

    protected final void refreshButtonLayout() {
        if (isDialogAvailable())
            getModalDialog().configureButtons();
    }

    protected final void setCancelEnabled(boolean isEnabled) {
        if (isDialogAvailable())
            getModalDialog().setCancelEnabled(isEnabled);
    }

    private boolean isDialogAvailable() {
        ModalDialog modalDialog = getModalDialog();

        // Both conditions are checked because a dialog that is not detached can still have no host
        // activity.
        return modalDialog != null
                && !modalDialog.isDetached() && modalDialog.getActivity() != null;
    }

    protected final void setSetSize(int width, int height) {
        if (isDialogAvailable())
            getModalDialog().setSize(width, height);

    }

    ////////// Template Methods overridden by child classes ////

    protected boolean isCancelVisible() {
        return true;
    }
    protected boolean isOkVisible() {
        return true;
    }

    /**
     * By default, OK and Cancel both just dismiss the hosting dialog when it exists.
     */
    protected void onOk() {
        Dialog dialog = getDialog();
        if (dialog != null)
            dialog.dismiss();
    }

    protected void onCancel() {
        Dialog dialog = getDialog();
        if (dialog != null)
            dialog.dismiss();

    }
    /**
     * Returning 0 keeps the dialog's default label, because ModalDialog applies only non-zero ids.
     */
    protected int getOKButtonTextResourceId() {
        return 0;
    }

    protected int getCancelButtonTextResourceId() {
        return 0;
    }

    /**
     * Unlike the helpers above, these two make no availability check, so a ModalDialog must be
     * findable when they are called.
     */
    protected ArrayList<Parcelable> getParcelables() {
        return getModalDialog().getParcelables();
    }

    public Bundle getDialogArguments() {
        return getModalDialog().getArguments();
    }
}
