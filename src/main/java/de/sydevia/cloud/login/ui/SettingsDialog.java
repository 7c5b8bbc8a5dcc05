/*
 * Lets the user accept the EULA and choose whether to send error reports, and hands the choice to
 * a target fragment. The OK button stays enabled only while the EULA box is checked. Both check
 * states survive recreation through the saved instance bundle. On OK the error-report choice goes
 * to the target as a RESULT_OK result with request code REQUEST_INITIAL_SETTINGS, and on cancel a
 * RESULT_CANCELED result goes with the same code.
 */
package de.sydevia.cloud.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import de.sydevia.cloud.R;
import de.sydevia.cloud.utilities.modaldialog.HTMLDialogFragmentCreator;
import de.sydevia.cloud.utilities.modaldialog.ModalContentFragment;
import de.sydevia.cloud.utilities.modaldialog.ModalDialogs;

public class SettingsDialog extends ModalContentFragment {

	public static final String RESULT_SEND_ERROR = "sendError";
	public static final int REQUEST_INITIAL_SETTINGS = 0;

	private static final String SAVED_EULA = "savedEula";
	private static final String SAVED_SEND_ERROR = "savedSendError";
	private static final String EULA_FILE_NAME = "eula_de.html";
	private CheckedTextView sendError;
	private CheckedTextView acceptEula;

	@Override
	public View onCreateView(LayoutInflater LayoutInflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View root = inflater.inflate(R.layout.settings_dialog, null, false);
		sendError = (CheckedTextView) root.findViewById(R.id.send_error);
		acceptEula = (CheckedTextView) root.findViewById(R.id.accept_eula);
		if (savedInstanceState != null) {
			// A bundle without the key leaves error reporting checked and the EULA unchecked;
			// without any bundle both boxes keep their layout state.
			sendError.setChecked(savedInstanceState.getBoolean(SAVED_SEND_ERROR, true));
			acceptEula.setChecked(savedInstanceState.getBoolean(SAVED_EULA, false));
		}
		// Runs after restoring, so a recreated dialog with the EULA already accepted starts with
		// OK enabled.
		setOkEnabled(acceptEula.isChecked());
		sendError.setOnClickListener(v -> toggle(v));
		// The check state and the OK button are always flipped together here, which keeps OK
		// enabled exactly while the EULA is accepted.
		acceptEula.setOnClickListener(v -> {
			if (acceptEula.isChecked()) {
				acceptEula.setChecked(false);
				setOkEnabled(false);
			} else {
				acceptEula.setChecked(true);
				setOkEnabled(true);
			}
		});
		Bundle args = new Bundle();
		args.putInt("title", R.string.agb);
		args.putString("file_name", EULA_FILE_NAME);
		// The args bundle is built once per view creation and reused on every click, so each tap
		// opens the HTML dialog with the same title and file name.
		root.findViewById(R.id.show_eula).setOnClickListener(v
				-> ModalDialogs.showDialog(getActivity().getSupportFragmentManager(),
				HTMLDialogFragmentCreator.class, args));
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putBoolean(SAVED_EULA, acceptEula.isChecked());
		state.putBoolean(SAVED_SEND_ERROR, sendError.isChecked());
	}

	@Override
	protected void onOk() {
		if (!acceptEula.isChecked()) { // should never happen because the button is disabled
			Toast.makeText(getActivity(), R.string.eula_not_accepted, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(RESULT_SEND_ERROR, sendError.isChecked());
			Fragment targetFragment = getTargetFragment();
			if (targetFragment != null) {
				// The result is handed over by calling the target's onActivityResult directly, so
				// it arrives only if a target fragment was set.
				targetFragment.onActivityResult(REQUEST_INITIAL_SETTINGS, Activity.RESULT_OK, intent);
			}
			// Called only after the result has been handed over, and only on the accepted branch,
			// so OK never closes the dialog while the EULA is unchecked.
			super.onOk();
		}
	}

	@Override
	protected void onCancel() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			Intent intent = new Intent();
			// The empty intent carries no extras, so a reader of RESULT_SEND_ERROR gets nothing on
			// cancel.
			targetFragment.onActivityResult(REQUEST_INITIAL_SETTINGS, Activity.RESULT_CANCELED, intent);
		}
		super.onCancel();
	}

	final void toggle(View view) {
		// Clicks from any other view type are ignored.
		if (view instanceof CheckedTextView) {
			((CheckedTextView) view).toggle();
		}
	}
}
