/*
 * Entry points for showing a ModalDialog whose content comes from a creator class. Each method
 * uses the creator's class name both as the fragment tag and as the name ModalDialog later
 * instantiates by reflection. A second request for the same creator is therefore ignored while the
 * first dialog is still registered in the fragment manager. The varargs parcelables are copied
 * into a list for the dialog's arguments.
 */
package de.sydevia.cloud.utilities.modaldialog;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ModalDialogs {
    public static void showDialog(FragmentManager fragmentManager,
            Class creator, Parcelable... parcelables) {
        if (fragmentManager.findFragmentByTag(creator.getName()) == null) {

            ArrayList<Parcelable> parceableList = toArrayList(parcelables);
            ModalDialog modalDialogFragment = ModalDialog
                    .newInstance(creator.getName(), -1, -1, parceableList);
            modalDialogFragment.show(fragmentManager, creator.getName());
        }
    }

    /**
     * Display a modal dialog
     *
     * @param widthInPixel
     *            Use -1 for default width
     * @param heightInPixel
     *            Use -1 for default height
     */
    public static void showWithSize(FragmentManager fragmentManager,
            Class creator, int widthInPixel, int heightInPixel, Parcelable... parcelables) {
        if (fragmentManager.findFragmentByTag(creator.getName()) == null) {

            ArrayList<Parcelable> parceableList = toArrayList(parcelables);
            ModalDialog modalDialogFragment = ModalDialog.newInstance(creator.getName(),
                    widthInPixel, heightInPixel, parceableList);
            modalDialogFragment.show(fragmentManager, creator.getName());
        }
    }

    public static void showWithTarget(FragmentManager fragmentManager, Fragment target, int requestCode,
            Class creator, int widthInPixel, int heightInPixel, Parcelable... parcelables) {

        if (fragmentManager.findFragmentByTag(creator.getName()) == null) {

            ArrayList<Parcelable> parceableList = toArrayList(parcelables);
            ModalDialog modalDialogFragment = ModalDialog.newInstance(creator.getName(),
                    widthInPixel, heightInPixel, parceableList);
            // ModalDialog.onCreateDialog later copies this target to the content fragment.
            modalDialogFragment.setTargetFragment(target, requestCode);
            modalDialogFragment.show(fragmentManager, creator.getName());
        }
    }

    private static ArrayList<Parcelable> toArrayList(Parcelable[] parcalablesArray) {
        // A null or empty array yields an empty list, so the arguments always hold a list.
        if (parcalablesArray == null || parcalablesArray.length == 0)
            return new ArrayList<Parcelable>();

        // Arrays.asList returns a fixed-size list rather than an ArrayList, so it is copied into
        // one as putParcelableArrayList requires.
        return new ArrayList<Parcelable>(Arrays.asList(parcalablesArray));
    }
}
