/*
 * Reads the prompt's title, text, force flag and link from the first Bundle the base class
 * supplies, then shows the title and text in the html_dialog layout. The force flag drives three
 * things together: whether the cancel button is visible, whether the parent DialogFragment is
 * cancelable, and whether onOk passes on to the base class's onOk after opening the link.
 */
package de.sydevia.cloud.update.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.sydevia.cloud.R;
import de.sydevia.cloud.utilities.modaldialog.ModalContentFragment;

/**
 * Update dialog content, created by ModalDialog through create(). It shows the title and text of
 * the update; OK opens the update URI. A forced update offers no cancel and stays open.
 */
public class UpdateDialog extends ModalContentFragment {

    private String title;
    private String text;
    private boolean force;
    private String updateURI;

    /**
     * Returns a new instance on every call; its fields stay null or false until onCreate reads the
     * Bundle.
     */
    public ModalContentFragment create() {
        return new UpdateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first parcelable is read and cast to Bundle; an empty collection makes next()
        // throw NoSuchElementException, and a first element of another type fails the cast.
        Bundle bundle = (Bundle) getParcelables().iterator().next();
        title = bundle.getString("title");
        text = bundle.getString("text");
        // getBoolean yields false for a missing key, so a Bundle without "force" gives the
        // non-forced behaviour.
        force = bundle.getBoolean("force");
        updateURI = bundle.getString("updateURI");
        // the dialog laid out its buttons before this content was created
        refreshButtonLayout();
        // a forced update can't be dismissed with Back either
        ((DialogFragment) getParentFragment()).setCancelable(!force);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs after onCreate in the fragment lifecycle, so title and text are
        // already read when the views are filled.
        View view = inflater.inflate(R.layout.html_dialog, container, false);
        ((TextView) view.findViewById(R.id.html_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.html_text)).setText(text);
        return view;
    }

    @Override
    protected boolean isCancelVisible() {
        return !force;
    }

    @Override
    protected void onOk() {
        // The link is opened in every case; only the non-forced prompt then hands over to the base
        // onOk, so with force set OK can be pressed again.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateURI)));
        if (!force) {
            super.onOk();
        }
    }
}
