/*
 * Supplies a fresh SettingsDialog each time create is called.
 */
package de.sydevia.cloud.login.ui;

import de.sydevia.cloud.utilities.modaldialog.ModalContentFragment;

public class SettingsDialogCreator {
	public ModalContentFragment create() {
		return new SettingsDialog();
	}
}
