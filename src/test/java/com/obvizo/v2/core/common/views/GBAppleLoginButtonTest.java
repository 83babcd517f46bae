/*
 * Renders a dark and a light GBAppleLoginButton on a gray, padded layout at xhdpi with native
 * graphics, and writes the drawing to target/apple-buttons.png. It then checks the background fill
 * for each state, the text and icon colors, the label, and pixels read back from the drawn bitmap.
 */
package com.obvizo.v2.core.common.views;

import static android.R.attr.*;
import static android.graphics.Color.*;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants.AppleButtonStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class GBAppleLoginButtonTest {

    /**
     * Shared parent; button() adds each button to it as a full-width, wrap-height row.
     */
    private final LinearLayout screen = new LinearLayout(RuntimeEnvironment.getApplication());

    private GBAppleLoginButton button(AppleButtonStyle style, boolean border) {
        GBAppleLoginButton b = new GBAppleLoginButton(screen.getContext());
        b.initUI(style, border);
        screen.addView(b, new LinearLayout.LayoutParams(-1, -2));
        return b;
    }

    /**
     * Applies the given state set to the background and returns the color of the GradientDrawable
     * it selects; with no states it returns the normal fill.
     */
    private static int fill(View b, int... state) {
        b.getBackground().setState(state);
        return ((GradientDrawable) b.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void darkAndLightStyles() throws Exception {
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(GRAY);
        screen.setPadding(40, 40, 40, 40);
        GBAppleLoginButton dark = button(AppleButtonStyle.DARK, false);
        GBAppleLoginButton light = button(AppleButtonStyle.LIGHT, true);
        screen.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(400, EXACTLY));
        screen.layout(0, 0, 720, 400);
        Bitmap bitmap = Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The PNG is written for looking at by eye; FileOutputStream fails if the target directory
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/apple-buttons.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(BLACK, fill(dark));
        // Pressed lightens the dark fill and darkens the light one, while activated together with
        // pressed keeps plain black.
        assertEquals(UiUtils.getLightenColor(BLACK), fill(dark, state_pressed));
        assertEquals(BLACK, fill(dark, state_activated, state_pressed));
        assertEquals(WHITE, fill(light));
        assertEquals(UiUtils.getDarkenColor(WHITE), fill(light, state_pressed));
        assertEquals(WHITE, dark.getTextView().getCurrentTextColor());
        assertEquals(BLACK, light.getTextView().getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(WHITE, PorterDuff.Mode.SRC_IN), dark.getIconView().getColorFilter());
        assertNotNull(light.getIconView().getDrawable());
        assertEquals("Sign in with Apple", light.getText().toString());
        // x = 41 lies just inside the 40-pixel padding at each button's vertical middle. The light
        // button, drawn with a border, is black there, while x = 44 is already its white fill.
        int y = dark.getTop() + dark.getHeight() / 2;
        assertEquals(BLACK, bitmap.getPixel(41, y));
        y = light.getTop() + light.getHeight() / 2;
        assertEquals(BLACK, bitmap.getPixel(41, y));
        assertEquals(WHITE, bitmap.getPixel(44, y));
    }
}
