/*
 * Floating-label text field: a vertical LinearLayout holding a label TextView above an EditText,
 * configured from attributes for label text, input type and maximum length. Before the first draw
 * the label is placed either over the middle of the input, dimmed, when it is empty, or at the top
 * otherwise. After that, onTextChanged animates the label between those two spots as text appears
 * or is cleared. Most public methods forward to the inner EditText, and the typed text is saved
 * and restored through SavedValue.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

/**
 * PrettyEditText is able to show a label as a hint and animates this one, if the user inputs something.
 * <br/>
 * The following can be set by attributes when using this one:
 * <ol>
 * <li> The input type for the <code>EditText</code> which is used by the view.
 * Per default it will be set to text </li>
 * <li> The label which is set if there is no user input.</li>
 * <li> The maximum length of the inputs.</li>
 * </ol>
 */
public class PrettyEditText extends LinearLayout implements TextWatcher {

    /**
     * Both children are created in setupViews, which the constructor always calls, so they are set
     * before any other method runs.
     */
    private EditText input;
    private TextView label;

    private final String labelText;
    private final int inputType;
    /**
     * -1 when the attribute is absent, meaning no length filter is installed.
     */
    private final int maxLength;

    public PrettyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray labeledArray = context.obtainStyledAttributes(attrs, R.styleable.Labeled);
        labelText = labeledArray.getString(R.styleable.Labeled_label);
        labeledArray.recycle();

        TypedArray inputTypedArray = context.obtainStyledAttributes(attrs, R.styleable.InputTyped);
        inputType = inputTypedArray.getInteger(R.styleable.InputTyped_android_inputType, InputType.TYPE_CLASS_TEXT);
        inputTypedArray.recycle();

        TypedArray maxLengthTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxLength);
        maxLength = maxLengthTypedArray.getInteger(R.styleable.MaxLength_android_maxLength, -1);
        maxLengthTypedArray.recycle();

        setupViews(context);
    }

    private void setupViews(Context context) {

        setOrientation(VERTICAL);

        label = new TextView(context);
        label.setTextAppearance(context, R.style.PrettyLabel);
        addView(label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setTextAppearance(context, R.style.PrettyInput);
        addView(input, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Any value from 0 up installs a LengthFilter that caps the text at that many characters.
        if (maxLength > -1) {
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }

        label.setText(labelText);
        input.setInputType(inputType);
        // This view is its own watcher; onTextChanged drives the label animation.
        input.addTextChangedListener(this);

        // The empty-state position depends on the input's laid-out top, left and height, which are
        // known only after layout, so the initial placement waits for the first pre-draw.
        label.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the placement runs only once; later moves come from
                // onTextChanged.
                label.getViewTreeObserver().removeOnPreDrawListener(this);
                if (input.getText().length() == 0) {
                    label.setY(getLabelTopPositionWhenEmpty());
                    label.setX(getLabelLeftPositionWhenEmpty());
                    label.setAlpha(0.7f);
                } else {
                    // With the label laid out at the layout's top-left, these absolute positions
                    // match the translation targets animated in onTextChanged.
                    label.setY(0);
                    label.setX(0);
                    label.setAlpha(1);
                }
                // Returning true lets this draw proceed.
                return true;
            }
        });

    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();

        // The inner EditText has no id, so the view hierarchy does not save its state; its text is
        // stored here along with the layout's own state.
        return new SavedValue(superState, input.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Expects the SavedValue built in onSaveInstanceState.
        SavedValue savedValue = (SavedValue) state;

        // Setting the text fires onTextChanged, so restored text lifts the label.
        input.setText(savedValue.getText());

        super.onRestoreInstanceState(savedValue.getSuperState());
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Key events go to the inner EditText rather than to this layout.
        input.setOnKeyListener(l);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setText(String text) {
        input.setText(text);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setError(String error) {
        input.setError(error);
    }

    public void setError(int errorId) {
        input.setError(getResources().getString(errorId));
    }

    public void setSelection(int pos) {
        input.setSelection(pos);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        input.setOnEditorActionListener(onEditorActionListener);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        input.addTextChangedListener(textWatcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Inserting text without replacing any, such as typing "a" (before 0, count 1), raises the
        // label to the top at full opacity. Deleting down to empty text drops it back over the
        // input at 0.7 alpha. Replacing "ab" with "c" (before 2, count 1) matches neither branch,
        // so the label stays where it is.
        if (before == 0 && count > 0) {
            label.animate()
                    .translationY(0)
                    .translationX(0)
                    .alpha(1)
                    .start();
        } else if (before > 0 && s.length() == 0) {
            label.animate()
                    .translationY(getLabelTopPositionWhenEmpty())
                    .translationX(getLabelLeftPositionWhenEmpty())
                    .alpha(0.7f)
                    .start();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Uses the same actionId for the action button label and the IME options.
     */
    public void setImeAction(CharSequence actionLabel, int actionId) {
        input.setImeActionLabel(actionLabel, actionId);
        input.setImeOptions(actionId);
    }

    /**
     * Carries the input's text alongside the parent state through a Parcel.
     */
    private static class SavedValue extends BaseSavedState {

        private String text;

        private SavedValue(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        public SavedValue(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel writes: parent state first, then the string.
            text = source.readString();
        }

        public String getText() {
            return text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        /**
         * CREATOR is the static field the Parcelable contract requires for rebuilding SavedValue
         * from a Parcel; both methods delegate to the helpers below.
         */
        public static final Parcelable.Creator<SavedValue> CREATOR = new Parcelable.Creator<SavedValue>() {
            @Override
            public SavedValue createFromParcel(Parcel parcel) {
                return readFromParcel(parcel);
            }

            @Override
            public SavedValue[] newArray(int size) {
                return createArray(size);
            }

            public SavedValue readFromParcel(Parcel parcel) {
                return new SavedValue(parcel);
            }

            public SavedValue[] createArray(int size) {
                return new SavedValue[size];
            }
        };
    }

    private int getLabelTopPositionWhenEmpty() {
        int top = input.getTop();
        int inputHeight = input.getHeight();
        int labelHeight = label.getHeight();
        // Centers the label vertically on the input; for example, input top 40, height 60 and
        // label height 20 give 40 + 30 - 10 = 60.
        return top + inputHeight / 2 - labelHeight / 2;
    }

    private int getLabelLeftPositionWhenEmpty() {
        return input.getLeft() + getContext().getResources().getDimensionPixelSize(R.dimen.pretty_label_indent);
    }
}
