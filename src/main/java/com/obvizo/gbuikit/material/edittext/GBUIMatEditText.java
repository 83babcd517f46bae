/*
 * Builds a vertical text field from four child views created in code: a small label, an EditText
 * with no background, a thin coloured bar and a red error line that stays hidden until it has a
 * message. Focus changes on the EditText and both colour setters go through updateColors, which
 * paints the label and the bar with the selected colour while the EditText holds focus and with
 * the normal colour otherwise. Validators are kept in the order they are added and run only when
 * updateValidationForAll is called.
 */
package com.obvizo.gbuikit.material.edittext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;
import com.obvizo.gbuikit.styles.GBUIColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field: a label above the text, an underline that takes the selected colour while the field
 * has focus, and an error line under it filled by the validators.
 */
public class GBUIMatEditText extends LinearLayout {

    private TextView mHintView;
    private EditText mEditText;
    private View mBackgroundView;
    private TextView mErrorView;
    private GBUIColor mNormalColor = new GBUIColor(Color.GRAY);
    private GBUIColor mSelectedColor = new GBUIColor(Color.BLACK);
    private final List<GBUIInputValidator> mValidators = new ArrayList<>();

    public GBUIMatEditText(Context context) {
        super(context);
        init(context);
    }

    public GBUIMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBUIMatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Pixel size of one density-independent pixel, rounded, used to scale the padding and the
        // bar height; at density 2.0 it is 2, so the bar is 4 px tall.
        int dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mHintView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        // Dropping the EditText's own background removes its platform underline, so the bar added
        // below is the only underline.
        mEditText.setBackground(null);
        mEditText.setPadding(0, 4 * dp, 0, 4 * dp);
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBackgroundView = new View(context);
        // The bar is 2 dp high; its colour comes only from updateColors.
        addView(mBackgroundView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * dp));

        mErrorView = new TextView(context);
        mErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorView.setTextColor(Color.parseColor("#D32F2F"));
        // GONE rather than INVISIBLE, so the error line takes no room until showError has a
        // message.
        mErrorView.setVisibility(GONE);
        addView(mErrorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The listener is on the inner EditText, because that is the view that takes focus, not
        // this layout.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateColors();
            }
        });
        // Sets the starting colours; before focus this is the normal colour, gray unless changed.
        updateColors();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getHintView() {
        return mHintView;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public GBUIColor getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(GBUIColor normalColor) {
        mNormalColor = normalColor;
        updateColors();
    }

    public GBUIColor getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(GBUIColor selectedColor) {
        mSelectedColor = selectedColor;
        updateColors();
    }

    public void addValidator(GBUIInputValidator validator) {
        mValidators.add(validator);
    }

    /**
     * Runs every validator on the text; the first that fails shows its message (an empty message
     * shows no line). Returns whether all pass.
     */
    public boolean updateValidationForAll() {
        String text = mEditText.getText().toString();
        // Order matters: with a length validator added before an e-mail one, an empty field
        // reports the length message and the e-mail validator is never run.
        for (GBUIInputValidator validator : mValidators) {
            if (!validator.isInputValid(text)) {
                showError(validator.getErrorMessage());
                return false;
            }
        }
        // Clears any message left by an earlier failing run.
        showError(null);
        return true;
    }

    private void showError(String message) {
        // Null and empty both count as no message and hide the line.
        boolean hasMessage = message != null && !message.isEmpty();
        mErrorView.setText(hasMessage ? message : "");
        mErrorView.setVisibility(hasMessage ? VISIBLE : GONE);
    }

    private void updateColors() {
        // Focus is read at call time, so a colour change through a setter shows at once in the
        // current focus state.
        int color = (mEditText.hasFocus() ? mSelectedColor : mNormalColor).getColor();
        mBackgroundView.setBackgroundColor(color);
        mHintView.setTextColor(color);
    }
}
