/*
 * Hosts a ModalContentFragment inside a DialogFragment, adding shared OK and Cancel buttons and a
 * window size capped by screen margins. newInstance stores the creator class name, the requested
 * size and the parcelables in the arguments, and onCreate reads them back. onCreateDialog builds
 * or recovers the content as a child fragment and links it to this dialog, onCreateView inflates
 * the frame and buttons, and onResume sizes the window. Button clicks and cancellation are
 * forwarded to the content's onOk and onCancel, while the content's template methods decide which
 * buttons show and what they say.
 */
package de.sydevia.cloud.utilities.modaldialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import de.sydevia.cloud.R;
import de.sydevia.cloud.utilities.view.FontStyler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ModalDialog extends DialogFragment implements View.OnClickListener {

    private ArrayList<Parcelable> parcelables;
    private Button okButton;
    private Button cancelButton;
    /**
     * Set in onCreateDialog, which the support DialogFragment runs before onCreateView, so
     * configureButtons can rely on it.
     */
    private ModalContentFragment content;
    private String creatorName;
    private View buttonsLayout;
    /**
     * Requested size in pixels; a value of 0 or less lets the dimension resources decide.
     */
    private int width;
    private int height;
    private View cancelSeparator;

    /**
     * Everything goes into the arguments Bundle, so it survives when the framework recreates the
     * fragment.
     */
    static ModalDialog newInstance(String creatorName, int widthInPixel, int heightInPixel,
            ArrayList<Parcelable> parcelables) {
        ModalDialog modalDialogFragment = new ModalDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fragmentCreatorName", creatorName);
        bundle.putInt("widthInPixel", widthInPixel);
        bundle.putInt("heightInPixel", heightInPixel);
        bundle.putParcelableArrayList("parcelables", parcelables);
        modalDialogFragment.setArguments(bundle);
        return modalDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        creatorName = getArguments().getString("fragmentCreatorName");
        // Defaults to -1 when missing, which means the default maximum applies.
        width = getArguments().getInt("widthInPixel", -1);
        height = getArguments().getInt("heightInPixel", -1);
        parcelables = getArguments().getParcelableArrayList("parcelables");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before any content is set, as requestFeature requires; this removes the window
        // title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // After recreation the child manager already holds the restored content, so it is reused
        // instead of creating a second instance.
        Fragment fragmentById = getChildFragmentManager().findFragmentById(
                R.id.dialog_view);

        if (fragmentById != null) {
            content = (ModalContentFragment) fragmentById;
        } else {
            content = createContent(creatorName);
            // The content goes into the dialog_view container of the layout from onCreateView;
            // commit is asynchronous, so the content attaches later.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dialog_view, content).commit();
        }

        // Links the content back to this dialog so its helpers skip the fragment scan.
        content.setModalDialog(this);
        // Hands the target and request code set by showWithTarget on to the content.
        if (getTargetFragment() != null)
            content.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.w(ModalDialog.class.getSimpleName(), " onCancel modalDialogFragment: " + content);
        super.onCancel(dialog);
        content.onCancel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.dialog, container, false);
        buttonsLayout = view.findViewById(R.id.dialog_buttons);
        okButton = (Button) view.findViewById(R.id.ok);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelSeparator = view.findViewById(R.id.cancel_separator);

        // Applies the content's button choices now that the views exist.
        configureButtons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume from the current display metrics.
        updateDialogSize();
    }

    @Override
    public void onClick(View view) {
        Log.w(ModalDialog.class.getSimpleName(), " onClick modalDialogFragment: " + content);
        // Only the two buttons register this listener, which happens in configureButtons.
        if (view.getId() == R.id.ok) {
            content.onOk();
        } else if (view.getId() == R.id.cancel) {
            content.onCancel();
        }
    }

    /**
     * Also re-run through refreshButtonLayout. It resets both labels to the defaults, hides any
     * button the content hides and then applies custom labels. It only ever sets GONE, so a hidden
     * button is never shown again.
     */
    @SuppressWarnings("deprecation")
    void configureButtons() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        okButton.setText(FontStyler.styleText(
                getActivity().getString(R.string.ok),
                FontStyler.RobotoRegular, getActivity()));

        cancelButton.setText(FontStyler.styleText(
                getActivity().getString(R.string.cancel),
                FontStyler.RobotoRegular, getActivity()));

        if (!content.isCancelVisible()) {
            cancelButton.setVisibility(View.GONE);
            // The separator is removed whenever either button is hidden.
            cancelSeparator.setVisibility(View.GONE);
        }

        if (!content.isOkVisible()) {
            okButton.setVisibility(View.GONE);
            cancelSeparator.setVisibility(View.GONE);
        }
        if (content.getOKButtonTextResourceId() != 0) {
            okButton.setText(content.getOKButtonTextResourceId());
        }

        if (content.getCancelButtonTextResourceId() != 0) {
            cancelButton.setText(content.getCancelButtonTextResourceId());
        }
    }

    /**
     * Enabled state is shown by text colour and enforced through clickability; the view's enabled
     * flag is not touched.
     */
    @SuppressWarnings("deprecation")
    void setOkEnabled(boolean isEnabled) {
        if (isEnabled) {
            okButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_900, null));
            okButton.setClickable(true);
        } else {
            okButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_500, null));
            okButton.setClickable(false);
        }
    }

    @SuppressWarnings("deprecation")
    void setCancelEnabled(boolean isEnabled) {
        if (isEnabled) {
            cancelButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_900, null));
            cancelButton.setClickable(true);
        } else {
            cancelButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_500, null));
            cancelButton.setClickable(false);
        }
    }

    /**
     * Shows or hides the whole button bar, not single buttons.
     */
    public void setButtonsVisible(boolean visible) {
        if (visible)
            buttonsLayout.setVisibility(View.VISIBLE);
        else
            buttonsLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the requested size and resizes the window at once, so the dialog must already
     * exist.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateDialogSize();
    }

    public ArrayList<Parcelable> getParcelables() {
        return parcelables;
    }

    /**
     * The creator must be a public class with a public no-argument constructor and a public
     * create() that returns a ModalContentFragment, as HTMLDialogFragmentCreator has.
     */
    private ModalContentFragment createContent(String fragmentCreatorName) {
        try {
            Class clazz = Class.forName(fragmentCreatorName);
            java.lang.reflect.Constructor con;
            con = clazz.getConstructor();
            Object object = con.newInstance();
            Method method = clazz.getMethod("create");
            return (ModalContentFragment) method.invoke(object);

        } catch (ClassNotFoundException e) {
            // Every reflection failure is rethrown unchecked, so a wrong creator fails while the
            // dialog is being built.
            throw newReflectionException(fragmentCreatorName, e);
        } catch (NoSuchMethodException e) {
            throw newReflectionException(fragmentCreatorName, e);
        } catch (InvocationTargetException e) {
            throw newReflectionException(fragmentCreatorName, e);
        } catch (java.lang.InstantiationException e) {
            throw newReflectionException(fragmentCreatorName, e);
        } catch (IllegalAccessException e) {
            throw newReflectionException(fragmentCreatorName, e);
        }
    };

    private RuntimeException newReflectionException(String fragmentCreatorName, Exception e) {
        return new RuntimeException("Problem creating class " + fragmentCreatorName
                + " with reflection.", e);
    }

    /**
     * The window gets the smaller of the screen size minus margins and the maximum, computed
     * separately for width and height.
     */
    private void updateDialogSize() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int computedWidth = computeWidth(displayMetrics.widthPixels);
        int computedHeight = computeHeight(displayMetrics.heightPixels);
        getDialog().getWindow().setLayout(computedWidth, computedHeight);
    }

    /**
     * Example: a 1080 px screen, 16 px margin and 600 px maximum leave 1048 px available, so 600
     * is returned; a 500 px screen gives 468.
     */
    private int computeWidth(int innerWidth) {
        int maxWidth = getResources().getDimensionPixelSize(
                R.dimen.max_dialog_width);
        int minDialogMargin = getResources().getDimensionPixelSize(
                R.dimen.min_dialog_margin);

        if (width > 0) {
            maxWidth = width;
        }
        // The margin is taken off both sides.
        int realInnerWidth = innerWidth - 2 * minDialogMargin;
        if (realInnerWidth <= maxWidth)
            return realInnerWidth;
        else
            return maxWidth;
    }

    /**
     * Same rule as computeWidth: with a 1920 px screen height, 16 px margin and a requested 400,
     * it returns min(1888, 400) = 400.
     */
    private int computeHeight(int innerHeight) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.max_dialog_height);
        int minDialogMargin = getResources().getDimensionPixelSize(R.dimen.min_dialog_margin);

        if (height > 0) {
            maxHeight = height;
        }

        int realInnerHeight = innerHeight - 2 * minDialogMargin;
        if (realInnerHeight <= maxHeight)
            return realInnerHeight;
        else
            return maxHeight;
    }

}
