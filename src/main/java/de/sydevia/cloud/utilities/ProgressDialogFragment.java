/*
 * Shows an indeterminate progress dialog with a title and message. newInstance stores string
 * resource ids in the arguments. onCreate resolves the text, and onCreateDialog builds the dialog
 * from it, so onCreate must run first, as the fragment lifecycle ensures.
 */
package de.sydevia.cloud.utilities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressDialog progressDialog;
    private String message;
    private String title;

    /**
     * Creates a new instance of this dialog fragment
     *
     * @param titleId - resource id of the progress dialog title
     * @param msgId   - resource id of the progress dialog message
     * @return the new instance
     */
    public static ProgressDialogFragment newInstance(int titleId, int msgId) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("msg", msgId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Ready-made strings under these two keys take priority over resource ids. newInstance
        // sets neither key, so its fragments always fall through to the ids.
        message = bundle.getString("MSG_STRING");
        title = bundle.getString("TITLE_STRING");
        // The ids are resolved only when both strings are absent. If just one string is supplied,
        // the other field stays null.
        if (message == null && title == null) {
            // Requires an arguments bundle holding both ids, as newInstance provides.
            title = getString(bundle.getInt("title"));
            message = getString(bundle.getInt("msg"));
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
