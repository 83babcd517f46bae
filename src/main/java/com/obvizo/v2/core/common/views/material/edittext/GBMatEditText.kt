/*
 * Extends the kit's material edit text with font styling, tap handling, nested scrolling, an error
 * shake and margin setters. Setting settingsFont colours the inner editText and gives the text and
 * hint the same size from a dimension. onInterceptTouchEvent returns performClick's result for a
 * short up event and false otherwise. animateFieldError starts a horizontal shake, then calls
 * updateValidationForAll.
 */
package com.obvizo.v2.core.common.views.material.edittext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.vardhman.R

open class GBMatEditText : GBUIMatEditText {

    var settingsFont: GBSettingsFont = GBSettingsFont(null)
        set(settingsFont) {
            field = settingsFont
            // When selectedColor is 0, the text uses color in every state and no state list is
            // built.
            if (settingsFont.selectedColor != 0) {
                // The state list picks the first matching entry, so the checked and selected
                // entries with selectedColor come before enabled and not-enabled.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_checked)
                )

                // Colours pair with states by index: checked and selected get selectedColor, and
                // the other three entries get color.
                val colors = intArrayOf(
                    settingsFont.selectedColor,
                    settingsFont.selectedColor,
                    settingsFont.color,
                    settingsFont.color,
                    settingsFont.color
                )

                val colorList = ColorStateList(states, colors)
                editText.setTextColor(colorList)
            } else {
                editText.setTextColor(settingsFont.color)
            }
            // The dimension is read in pixels, so COMPLEX_UNIT_PX stops a second density scaling.
            // Text and hint share the same size.
            editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources
                    .getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat()
            )
            hintView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources
                    .getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat()
            )
        }


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setColors(normal: GBUIColor, focus: GBUIColor) {
        normalColor = normal
        selectedColor = focus

    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
            // Both times are in milliseconds. A down at 1000 and an up at 1150 give 150 and click;
            // an up at 1300 gives 300 and does not.
            if (motionEvent.eventTime - motionEvent.downTime < 200) {
                return performClick()
            }
        }
        // Returning false does not intercept, so the children keep receiving this gesture.
        return false
    }

    fun enableNestedScroll() {
        // This replaces any touch listener already set on editText.
        editText.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // While the field has focus, the parent is asked not to intercept, so touches stay
                // with editText and are not taken by an enclosing scroll container.
                if (editText.hasFocus()) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        // A scroll action lets the parent intercept again, and the event is marked
                        // as consumed.
                        MotionEvent.ACTION_SCROLL -> {
                            view.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                // Returning false lets editText handle the touch itself.
                return false
            }
        })
    }

    fun animateFieldError() {
        processErrorTranslateAnimation()
        updateValidationForAll()
    }

    fun setLeftMargin(left: Int) {
        // backgroundView must have MarginLayoutParams or this cast throws. The field is changed in
        // place and no layout is requested here, so the margin applies on the next layout pass.
        val striplabelLayoutParams = backgroundView.layoutParams as ViewGroup.MarginLayoutParams
        striplabelLayoutParams.leftMargin = left
    }

    fun setRightMargin(right: Int) {
        val striplabelLayoutParams = backgroundView.layoutParams as ViewGroup.MarginLayoutParams
        striplabelLayoutParams.rightMargin = right
    }

    private fun processErrorTranslateAnimation(){
        // Five 100 ms translations start 100 ms apart, and each runs from 0 to +1, −2, +2, −2 and
        // +1 times boundary, so the shake lasts 500 ms. For example, a boundary of 80 px gives
        // steps to 80, −160, 160, −160 and 80 px.
        val boundary = UiUtils.convertDpToPixel(40f, context)

        // Passing true makes every child animation use the set's interpolator.
        val animationSet = AnimationSet(true)

        var animation: Animation =
            TranslateAnimation(0f, boundary.toFloat(), 0f, 0f)
        animation.duration = 100
        animationSet.addAnimation(animation)

        animation = TranslateAnimation(0f, (boundary * -2).toFloat(), 0f, 0f)
        animation.duration = 100
        animation.startOffset = 100
        animationSet.addAnimation(animation)

        animation = TranslateAnimation(0f, (boundary * 2).toFloat(), 0f, 0f)
        animation.duration = 100
        animation.startOffset = 200
        animationSet.addAnimation(animation)

        animation = TranslateAnimation(0f, (boundary * -2).toFloat(), 0f, 0f)
        animation.duration = 100
        animation.startOffset = 300
        animationSet.addAnimation(animation)

        animation = TranslateAnimation(0f, boundary.toFloat(), 0f, 0f)
        animation.duration = 100
        animation.startOffset = 400
        animationSet.addAnimation(animation)

        this.startAnimation(animationSet)
    }
}
