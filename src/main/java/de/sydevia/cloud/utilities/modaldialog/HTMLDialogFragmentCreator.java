/*
 * A ModalDialog loads this creator by class name, constructs it reflectively and calls create().
 */
package de.sydevia.cloud.utilities.modaldialog;

public class HTMLDialogFragmentCreator {

    public ModalContentFragment create() {
        return new HtmlDialogFragment();
    }
}
