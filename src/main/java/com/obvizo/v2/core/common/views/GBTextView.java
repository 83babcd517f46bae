package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * TextView styled from a settings font.
 */
public class GBTextView extends AppCompatTextView {

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the font's colour (its selected colour in the selected state, when it has one) and its
     * size in sp. Absent values (0) keep the current ones.
     */
    public void setGBSettingsFont(GBSettingsFont font) {
        if (font == null) {
            return;
        }
        if (font.selectedColor != 0) {
            setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{font.selectedColor, font.color}));
        } else if (font.color != 0) {
            setTextColor(font.color);
        }
        if (font.size > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size);
        }
    }
}
