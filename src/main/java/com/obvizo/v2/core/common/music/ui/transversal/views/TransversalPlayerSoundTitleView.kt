/*
 * A RelativeLayout that inflates transversal_player_music_view into itself from each of its three
 * constructors, so the layout's views become its children however the view is created. The nested
 * parameters class runs the base cell parameter parsing and hands back the same instance, typed as
 * the subclass, so a caller can pass the result straight to initUI.
 */
package com.obvizo.v2.core.common.music.ui.transversal.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.vardhman.R

class TransversalPlayerSoundTitleView : RelativeLayout {

	constructor(aContext: Context?) : super(aContext) {
		// With attachToRoot set to true, the inflated views are added directly under this layout,
		// which is why each constructor repeats these two lines.
		val layoutInflater = LayoutInflater.from(context)
		layoutInflater.inflate(R.layout.transversal_player_music_view, this, true)
	}

	constructor(aContext: Context?, attrs: AttributeSet?) : super(aContext, attrs) {
		val layoutInflater = LayoutInflater.from(context)
		layoutInflater.inflate(R.layout.transversal_player_music_view, this, true)
	}

	constructor(aContext: Context?, attrs: AttributeSet?, defStyle: Int) : super(aContext, attrs, defStyle) {
		val layoutInflater = LayoutInflater.from(context)
		layoutInflater.inflate(R.layout.transversal_player_music_view, this, true)
	}

	class TransversalPlayerMusicViewUIParams : CommonListCellBaseUIParameters() {

		/**
		 * The base generateParameters runs on this instance for its effect on its fields, and its
		 * return value is ignored; this same object is returned instead.
		 */
		override fun generateParameters(sectionParams: String?): TransversalPlayerMusicViewUIParams =
			this.also { super.generateParameters(sectionParams) }

	}

	fun initUI(aTransversalPlayerMusicViewUIParams: TransversalPlayerMusicViewUIParams) {

	}
}
