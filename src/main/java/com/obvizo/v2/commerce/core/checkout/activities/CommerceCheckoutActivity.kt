/*
 * Runs the checkout screen. It takes the CommerceCheckoutViewModel scoped to this activity, gives
 * it the section id, links the layout's banner view to the banner manager under the checkout id,
 * and mirrors the view model's order and error LiveData into two texts. The order is deleted only
 * when the activity really finishes.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.vardhman.R

/**
 * The checkout screen: owns the checkout banner and the view model that creates the order from the
 * bag, and shows the order total and the last error.
 */
class CommerceCheckoutActivity : AppCompatActivity() {

    lateinit var viewModel: CommerceCheckoutViewModel

    companion object {
        const val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"

        @JvmStatic
        fun getCheckoutBannerId(): String = "checkout"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(CommerceCheckoutViewModel::class.java)
        // A missing extra becomes an empty section id instead of null.
        viewModel.mSectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: ""
        setContentView(R.layout.commerce_checkout_activity)

        val banner = findViewById<BannerMessageView>(R.id.checkout_banner)!!
        // The banner manager publishes under the "checkout" id into this view's LiveData.
        BannerMessageManager.getInstance().attachBannerView(getCheckoutBannerId(), banner.getBannerLiveData())

        val totalView = findViewById<TextView>(R.id.checkout_total)!!
        // A null order blanks the total. Otherwise the total is formatted through the string
        // resource.
        viewModel.mOrderLiveData.observe(this, Observer { order ->
            totalView.text = if (order != null) getString(R.string.commerce_checkout_total, order.total) else ""
        })

        val errorView = findViewById<TextView>(R.id.checkout_error)!!
        viewModel.mErrorMessageLiveData.observe(this, Observer { message ->
            errorView.text = message
            // A null or empty message hides the error text. Any other message shows it.
            errorView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        })
    }

    override fun onDestroy() {
        // A configuration change also destroys the activity but keeps the view model. Checking
        // isFinishing keeps the order alive across a rotation.
        if (isFinishing) {
            viewModel.deleteCurrentOrder()
        }
        super.onDestroy()
    }
}
