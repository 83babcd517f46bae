/*
 * Styles a sign-in button as one of two Apple variants by building a background that reacts to
 * presses and by tinting the label and logo. initUI picks the colours by style: DARK fills with
 * the dark colour and draws the logo, text and optional border in the light colour, and LIGHT
 * swaps the two. generateBackgroundDrawable builds the state list for the fill and border, and
 * styleButtonContent applies the contrasting colour to the text and icon. A null style leaves the
 * background and content colours as they were, but still sets the icon height, the label and bold
 * type.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.AppleButtonStyle
import com.obvizo.v2.data.SettingsConstants.ButtonStyle
import com.obvizo.vardhman.R

class GBAppleLoginButton : GBButtonIcon {

    constructor(aContext: Context?) : super(aContext)
    constructor(pContext: Context?, pAttrs: AttributeSet?) : super(pContext, pAttrs)
    constructor(pContext: Context?, pAttrs: AttributeSet?, pDefStyleAttr: Int) : super(pContext, pAttrs, pDefStyleAttr)

    fun initUI(style: AppleButtonStyle?, hasBorder: Boolean) {
        val darkAppleButtonBackgroundColor = resources.getColor(R.color.apple_signin_dark_color)
        val lightAppleButtonBackgroundColor = resources.getColor(R.color.apple_signin_light_color)
        // Fill and content colours are always opposites, so the logo, text and border stay visible
        // against the fill.
        val bgDrawable: StateListDrawable? =
            when (style) {
                AppleButtonStyle.DARK -> {
                    generateBackgroundDrawable(
                        style,
                        darkAppleButtonBackgroundColor,
                        lightAppleButtonBackgroundColor,
                        hasBorder
                    ).also {
                        styleButtonContent(R.drawable.ic_apple_logo, lightAppleButtonBackgroundColor)
                    }
                }
                AppleButtonStyle.LIGHT -> {
                    generateBackgroundDrawable(
                        style,
                        lightAppleButtonBackgroundColor,
                        darkAppleButtonBackgroundColor,
                        hasBorder
                    ).also {
                        styleButtonContent(R.drawable.ic_apple_logo, darkAppleButtonBackgroundColor)
                    }
                }
                else -> null
            }

        iconView.maxHeight = resources.getDimensionPixelOffset(R.dimen.gbbuttonicon_max_height_login)
        // The background is replaced only when a drawable was built, so a null style keeps
        // whatever background is already set.
        if (bgDrawable != null) {
            background = bgDrawable
        }
        text = Languages.getSigninWithApple()
        // Keeps the current typeface family and only adds the bold style.
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }

    /**
     * bgColor fills both shapes, and borderColor is used only as a 1 dp stroke when
     * hasBorderRequired is true.
     */
    private fun generateBackgroundDrawable(
        style: AppleButtonStyle?,
        bgColor: Int,
        borderColor: Int,
        hasBorderRequired: Boolean
    ) = StateListDrawable().let { stateListDrawable ->
        val normalDrawable = UiUtils.generateShape(context, ButtonStyle.SQUARE_ROUNDED_NORMAL)
        normalDrawable.setColor(bgColor)
        if (hasBorderRequired) {
            normalDrawable.setStroke(UiUtils.convertDpToPixel(1f, context), borderColor)
        }
        val selectedDrawable = UiUtils.generateShape(context, ButtonStyle.SQUARE_ROUNDED_NORMAL)
        // The pressed shape is lightened on the DARK fill and darkened otherwise, so the press
        // still shows against either fill.
        selectedDrawable
            .setColor((if (style == AppleButtonStyle.DARK) UiUtils.getLightenColor(bgColor) else UiUtils.getDarkenColor(bgColor)))
        if (hasBorderRequired) {
            selectedDrawable.setStroke(UiUtils.convertDpToPixel(1f, context), borderColor)
        }
        stateListDrawable.setExitFadeDuration(100)
        // StateListDrawable uses the first entry that matches. An activated button therefore shows
        // the normal shape even while pressed, and the empty set placed last is the fallback for
        // every other state.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_activated), normalDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
        stateListDrawable.addState(intArrayOf(), normalDrawable)
        stateListDrawable
    }

    fun styleButtonContent(
        iconVectorResourceId: Int,
        iconTextColor: Int
    ) {
        mTextView.setTextColor(iconTextColor)
        // An id of -1 keeps the current icon image, but the tint below is still applied to it.
        if (iconVectorResourceId != -1) {
            val vectorDrawable = DataManager.getVectorDrawableFromResource(iconVectorResourceId)
            mIconView.setImageDrawable(vectorDrawable)
        }
        // SRC_IN replaces the icon's colours with iconTextColor and keeps its alpha, so the icon
        // always matches the text.
        mIconView.setColorFilter(iconTextColor, PorterDuff.Mode.SRC_IN)
    }

}
