/*
 * Fills a modal dialog's content area with an HTML page read from the app assets, adds a title and
 * shows a single Back button with no Cancel. In onCreate it reads the title string resource id and
 * the asset file name from a Bundle, which must be the first parcelable the hosting ModalDialog
 * was given. onCreateView then inflates the layout, renders the asset with Html.fromHtml, makes
 * links tappable and loads image sources from assets as well. The parcelables come from the owning
 * ModalDialog, so that dialog must be reachable by the time onCreate runs.
 */
package de.sydevia.cloud.utilities.modaldialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.sydevia.cloud.R;
import de.sydevia.cloud.utilities.view.StyledTextView;

import java.io.IOException;
import java.io.InputStream;

public class HtmlDialogFragment extends ModalContentFragment {

    private static final String TAG = HtmlDialogFragment.class.getSimpleName();

    private String fileName;
    private int title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At least one parcelable is required, and the first one must be a Bundle: an empty list
        // throws NoSuchElementException and any other type throws ClassCastException.
        Bundle bundle = (Bundle) getParcelables().iterator().next();
        // The title is a string resource id and is 0 when the key is absent.
        title = bundle.getInt("title", 0);
        fileName = bundle.getString("file_name");

        // A missing name becomes empty, so loadHtml is never handed null.
        if (fileName == null)
            fileName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inherited onCreateView returns null unless a subclass overrides it, so this branch
        // normally inflates the layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {

            view = inflater.inflate(R.layout.html_dialog, container,
                    false);

            StyledTextView textView = (StyledTextView) view.findViewById(R.id.html_text);
            Spanned htmlString = loadHtml(fileName);
            textView.setText(htmlString);
            // LinkMovementMethod makes the anchor spans in the rendered HTML respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            StyledTextView titleView = (StyledTextView) view.findViewById(R.id.html_dialog_title);
            titleView.setText(title);
        }
        return view;
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it with the platform
     * default charset and converts it to spans. An IOException is logged and produces an empty
     * Spanned, and the stream is closed on every path.
     */
    private Spanned loadHtml(String fileName) {
        InputStream is = null;

        String html;
        try {
            is = getActivity().getResources().getAssets().open(fileName);

            byte[] buffer = new byte[is.available()];
            while (is.read(buffer) > 0) {}
            html = new String(buffer);

            // img tags are resolved through AssetImageGetter, and no tag handler is supplied.
            return Html.fromHtml(html, new AssetImageGetter(), null);

        } catch (IOException e) {
            Log.e(TAG, "Couldn't read file", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after an IOException, because the success path returns inside the try
        // block.
        return Html.fromHtml("");
    }

    @Override
    protected int getOKButtonTextResourceId() {
        // Relabels OK as Back; the inherited onOk dismisses the dialog.
        return R.string.back;
    }

    @Override
    protected boolean isCancelVisible() {
        // With Cancel hidden, OK is the only button left.
        return false;
    }

    /**
     * Treats each img source as an asset path and returns null if opening it throws an
     * IOException.
     */
    private class AssetImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            InputStream is = null;
            Drawable d = null;
            try {
                is = getActivity().getResources().getAssets().open(source);
                d = Drawable.createFromStream(is, source);
                // A Drawable's bounds start empty, so without this call the image would draw at
                // zero size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return d;
        }
    }
}
