/*
 * Exercises a material-style text field under Robolectric. Font settings choose a stateful or a
 * plain text colour. Colours and margins go to the inner background view, a quick touch release is
 * turned into a click, and validators decide what the error label shows after animateFieldError.
 */
package com.obvizo.v2.core.common.views.material.edittext;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.views.material.edittext.validators.*;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.vardhman.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class GBMatEditTextTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own field,
     * created from the application context.
     */
    private final GBMatEditText field = new GBMatEditText(RuntimeEnvironment.getApplication());

    @Test
    public void colorsSizeMarginsAndTap() throws Exception {
        // When selected_color is present the text colours become a state list, and the
        // default-state colour is the plain color with full alpha, so #112233 reads back as
        // 0xFF112233.
        field.setSettingsFont(new GBSettingsFont(new JSONObject("{\"color\":\"#112233\",\"selected_color\":\"#445566\"}")));
        assertTrue(field.getEditText().getTextColors().isStateful());
        assertEquals(0xFF112233, field.getEditText().getCurrentTextColor());
        // Without selected_color the font setting replaces the earlier state list with a single
        // colour instead of merging with it.
        field.setSettingsFont(new GBSettingsFont(new JSONObject("{\"color\":\"#778899\"}")));
        assertFalse(field.getEditText().getTextColors().isStateful());
        assertEquals(0xFF778899, field.getEditText().getCurrentTextColor());
        // The entered text and the hint both use this one dimension in pixels, compared with zero
        // tolerance.
        float size = field.getResources().getDimensionPixelSize(R.dimen.material_edittext_text_size);
        assertEquals(size, field.getEditText().getTextSize(), 0);
        assertEquals(size, field.getHintView().getTextSize(), 0);

        // Only the first colour is checked; it ends up on the background view as a ColorDrawable.
        field.setColors(new GBUIColor(Color.RED), new GBUIColor(Color.BLUE));
        assertEquals(Color.RED, ((ColorDrawable) field.getBackgroundView().getBackground()).getColor());
        // The margins land on the background view's layout params, not on the field's own.
        field.setLeftMargin(7);
        field.setRightMargin(9);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) field.getBackgroundView().getLayoutParams();
        assertEquals(7, margins.leftMargin);
        assertEquals(9, margins.rightMargin);

        // A one-element array lets the lambda increment a counter it captured.
        int[] clicks = {0};
        field.setOnClickListener(v -> clicks[0]++);
        // Both events start at down time 1000. A release 199 ms later is intercepted as a tap,
        // while one 200 ms later is not, so the listener runs exactly once.
        assertTrue(field.onInterceptTouchEvent(MotionEvent.obtain(1000, 1199, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertFalse(field.onInterceptTouchEvent(MotionEvent.obtain(1000, 1200, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertEquals(1, clicks[0]);
    }

    /**
     * Sets the text, triggers the error animation (which must attach an animation), and returns
     * the error label's text when it is visible or "" when it is hidden.
     */
    private String error(String text) {
        field.getEditText().setText(text);
        field.animateFieldError();
        assertNotNull(field.getAnimation());
        // The error label is found by child position, so reordering the field's children breaks
        // this helper.
        TextView error = (TextView) field.getChildAt(3);
        return error.getVisibility() == TextView.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void validatorsThroughTheField() {
        field.addValidator(new GBNotEmptyInputValidator());
        field.addValidator(new GBEmailInputValidator());
        // An empty field shows no message, yet the next line shows that it still fails validation.
        assertEquals("", error(""));
        assertFalse(field.updateValidationForAll());
        assertEquals("Please enter a valid e-mail address.", error("ana@example"));
        assertEquals("", error("ana@example.com"));
        assertTrue(field.updateValidationForAll());

        // The default minimum is 8: seven characters fail and eight pass. The constructor argument
        // changes both the limit and the number in the message.
        GBPasswordLengthInputValidator length = new GBPasswordLengthInputValidator();
        assertFalse(length.isInputValid("1234567"));
        assertTrue(length.isInputValid("12345678"));
        assertEquals("The password must have at least 8 characters.", length.getErrorMessage());
        assertEquals("The password must have at least 12 characters.", new GBPasswordLengthInputValidator(12).getErrorMessage());
        GBPasswordWhiteSpaceInputValidator space = new GBPasswordWhiteSpaceInputValidator();
        assertTrue(space.isInputValid(""));
        // A tab is rejected too, so the check covers more than the space character the message
        // names.
        assertFalse(space.isInputValid("secret\t123"));
        assertEquals("Spaces are not allowed.", space.getErrorMessage());
    }
}
