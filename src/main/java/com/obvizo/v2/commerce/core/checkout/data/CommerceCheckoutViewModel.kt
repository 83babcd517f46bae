/*
 * Runs a checkout screen. It keeps the bag, the server-side order, the form addresses, the card
 * data and the payment choice in LiveData. Construction posts the bag to create an order. Each
 * later edit patches that order by its id, and each reply either replaces mOrderLiveData or is
 * shown through the checkout banner. getReadyToPayState reduces the order and forms to one
 * ReadyToPayState, which startPaymentFlow checks before it registers the user or calls
 * executePayment. executePayment sends the selected PaymentType to one payment module bridge, and
 * every bridge reports back through onPaymentResponse, which sets the payment response, the
 * pending flag and the paying-loader state.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity.Companion.getCheckoutBannerId
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.BannerMessageData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.InfoBannerType
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBApiUserManager.GBApiUserListener
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.stripe.android.model.Source

import io.card.payment.CreditCard

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Views observe the public LiveData and call the methods. Network callbacks change state through
 * postValue or a main-thread Handler, because LiveData.setValue may only be called on the main
 * thread.
 */
class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Held weakly so this view model does not keep the list view reachable. It is lateinit, so
     * reading it before setViewListContainer throws UninitializedPropertyAccessException.
     */
    lateinit var mListContainer: WeakReference<GBRecyclerView?>
    /**
     * Toggle for a logged-in user's separate billing address. changeOrderAddress sends it as its
     * last argument. When it is set to false, the billing address is pointed at the order's
     * shipping address id.
     */
    private var mUserBillingDiffersFromShipping = false
    var mShippingFormDiffersFromBillingInitialized = false
    /**
     * lateinit, so any read before it is assigned throws.
     */
    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean?>

    /**
     * While this is true, getReadyToPayState returns NOT_READY_PROCESSING_PENDING, so payment
     * cannot start during form editing.
     */
    val mIsFormEditing: MutableLiveData<Boolean>
    /**
     * Holds the state published by displayPaymentFailingReason, so the view can show why payment
     * is blocked. At construction its value is computed before mIsLoading is assigned, so it
     * starts as NOT_READY_PROCESSING_PENDING.
     */
    val mReadyToPayStateLive: MutableLiveData<ReadyToPayState?>


    /**
     * Weak and nullable. getOnCheckoutViewCallback returns null both before a callback is set and
     * after it has been collected.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback?>? = null

    /**
     * After construction this changes only through setIsPayingLoading. executePayment raises it.
     * onPaymentResponse lowers it on every failure path except error code 3015.
     */
    val mIsPayingLoadingLiveData: MutableLiveData<Boolean>

    val TAG = "CommerceCheckoutViewModel"

    //Process Canceled/Pending
    val mIsPendingPayment: MutableLiveData<Boolean?>

    /**
     * Passed to the Stripe, MercadoPago and PayPal bridges. It is lateinit, so it must be assigned
     * before one of those payments starts or the read throws.
     */
    lateinit var mSectionId: String

    /**
     * The bag repository's bag LiveData. loadCheckoutOrder reads its current value to create the
     * order.
     */
    private val mBagLiveData: LiveData<GBBag?>

    /**
     * The server's copy of the order. Each successful patch replaces it with the returned order,
     * and its id is the key for every order call.
     */
    val mOrderLiveData: MutableLiveData<GBOrder?>

    /**
     * Terms acceptance. It starts true for a logged-in user and is set true after a successful
     * user patch.
     */
    val mIsAcceptedToS: MutableLiveData<Boolean>

    /**
     * Apart from the initial null, only applyCoupon writes here.
     */
    val mErrorMessageLiveData: MutableLiveData<String?>

    /**
     * Every write goes through changeIsLoadingState. startPaymentFlow returns early while it is
     * true, and getReadyToPayState treats true or not-yet-set as still processing.
     */
    val mIsLoading: MutableLiveData<Boolean>

    /**
     * These hold the form addresses as last pushed by updateCustomerAddressAPI. The guest checks
     * in getReadyToPayState validate these, not the order's addresses.
     */
    val mShippingUserForm: MutableLiveData<GBCustomerAddress?>
    val mBillingUserForm: MutableLiveData<GBCustomerAddress?>
    /**
     * Decides whether refreshFormAddresses, updateBillingAddress and registerUser use separate
     * shipping and billing addresses or the billing form for both.
     */
    val mShippingFormDiffersFromBilling: MutableLiveData<Boolean?>

    /**
     * Store-wide settings. Their guest_order_enabled flag decides whether a logged-out buyer needs
     * a full signup or only an email.
     */
    val mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos?>

    val mDisplayFormErrors: MutableLiveData<Boolean?>

    /**
     * Carries only whether the phone field is shown. It is set at construction and again in
     * updateUserLoggedin, each time from CommerceFormValidator applied to the customer's phone.
     */
    val mOrderFieldsState: MutableLiveData<OrderFieldsState?>

    /**
     * Customer Stripe data. initDefaultPaymentMethod reads its default source, and
     * loadPaymentCards and changePaymentCard refresh it.
     */
    val mStripeData: MutableLiveData<GBCustomerStripeData?>

    /**
     * Holder for the selected payment type, card, customer source and save-card flag. The update
     * methods change the held object in place and then post that same object so observers are
     * notified.
     */
    val mPaymentMethodLiveData: MutableLiveData<CommerceCheckoutPaymentMethod?>
    /**
     * Id of the last shipping method the server accepted. Only the success branch of
     * changeShippingMethodSelection sets it.
     */
    val mShippingMethodSelected: MutableLiveData<String?>
    val mIsOneClickEnabledLiveData: MutableLiveData<Boolean?>
    val mIsOneClickAbleToDisplay: MutableLiveData<Boolean?>
    /**
     * loadCheckoutOrder sets this to false. changeShippingMethodSelection sets it to true after
     * any reply, success or not.
     */
    val mIsInitialOrderLoadFinished: MutableLiveData<Boolean?>

    /**
     * The repository's shared payment response. Its status decides isPaymentSuccessful and one
     * case of isPaymentPending.
     */
    val mPaymentResponseLiveData: MutableLiveData<GBPaymentResponse?>
    /**
     * Null unless the MercadoPago module was activated when this view model was built.
     * isPaymentPending reads it only when it is present.
     */
    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse>?

    private val mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData?>
    /**
     * Guest-only "create account" choice. When it is true, signup must be fully valid and
     * shouldCreateAccountFirst returns true.
     */
    val mIsCreateAccountActive: MutableLiveData<Boolean?>
    val mScannedCreditCard: MutableLiveData<CreditCard?>

    companion object {
        // getReadyToPayState returns one of these values. Only READY_TO_PAY has isReadyToPay true;
        // each other value names the reason payment is blocked.
        enum class ReadyToPayState(val isReadyToPay: Boolean) {
            NOT_READY_PROCESSING_PENDING(false),
            INVALID_BILLING_ADDRESS(false),
            INVALID_SHIPPING_ADDRESS(false),
            NO_SHIPPING_METHOD(false),
            NO_PAYMENT_VALID(false),
            SIGNUP_FORM_NOT_VALID(false),
            TOS_NOT_ACCEPTED(false),
            NOT_READY_FROM_API(false),
            MANDATORY_FORM_NOT_VALID(false),
            CUSTOMER_NOTE_NOT_VALID(false),
            READY_TO_PAY(true)
        }
    }

    /**
     * The order of assignments matters. getReadyToPayState runs early while fields assigned later
     * are still null. mStripeData and mPaymentMethodLiveData must exist before
     * initDefaultPaymentMethod, and mBagLiveData must exist before loadCheckoutOrder reads it.
     */
    init {
        mIsFormEditing = MutableLiveData()
        mIsFormEditing.setValue(false)
        mReadyToPayStateLive = MutableLiveData()
        // mIsLoading is not yet assigned here, so the null check in getReadyToPayState sees null
        // and the initial state is NOT_READY_PROCESSING_PENDING.
        mReadyToPayStateLive.setValue(getReadyToPayState())
        mIsPayingLoadingLiveData = MutableLiveData()
        mIsPayingLoadingLiveData.setValue(false)
        mIsPendingPayment = MutableLiveData()
        mIsPendingPayment.setValue(false)
        mBagLiveData = CommerceRepository.getInstance().bagRepository.getGbBagLive()
        mOrderLiveData = MutableLiveData()
        // Registers this LiveData with the bag repository as its pending order. deleteCurrentOrder
        // sets that back to null.
        CommerceRepository.getInstance().bagRepository.setPendingOrder(mOrderLiveData)
        mIsAcceptedToS = MutableLiveData()
        // A logged-in user counts as having accepted the terms from the start.
        mIsAcceptedToS.setValue(GBApiUserManager.instance().isLoggedIn)
        mErrorMessageLiveData = MutableLiveData()
        mErrorMessageLiveData.postValue(null)
        mIsLoading = MutableLiveData()
        // The value is posted through the main Handler, so mIsLoading.value stays null until the
        // main looper runs that task.
        changeIsLoadingState(false)
        mShippingUserForm = MutableLiveData()
        mBillingUserForm = MutableLiveData()
        mShippingFormDiffersFromBilling = MutableLiveData()
        mShippingFormDiffersFromBilling.postValue(false)
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos
        mDisplayFormErrors = MutableLiveData()
        mDisplayFormErrors.postValue(false)
        mOrderFieldsState = MutableLiveData()
        // Phone field visibility comes from the current customer's phone, which may be null for a
        // guest.
        val shouldDisplayPhoneNumber = CommerceFormValidator.shouldDisplayPhoneNumberField(
            GBAppUser.instance().customer?.phone
        )
        mOrderFieldsState.setValue(OrderFieldsState(shouldDisplayPhoneNumber))
        mStripeData = MutableLiveData()
        mStripeData.setValue(GBAppUser.instance().customer?.stripeData)
        mPaymentMethodLiveData = MutableLiveData()
        // A fresh holder must be in place before the two calls below, because both read it and
        // change it.
        mPaymentMethodLiveData.setValue(CommerceCheckoutPaymentMethod())

        // Set the default selected payment method to Stripe
        changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)

        // Preselects the customer's default card, if there is one, using the Stripe data set just
        // above.
        initDefaultPaymentMethod()
        mShippingMethodSelected = MutableLiveData()

        mIsOneClickEnabledLiveData = MutableLiveData<Boolean?>()
        mIsOneClickEnabledLiveData.postValue(false)

        mIsOneClickAbleToDisplay = MutableLiveData<Boolean?>()
        mIsOneClickAbleToDisplay.setValue(true)

        mIsInitialOrderLoadFinished = MutableLiveData<Boolean?>()
        mIsInitialOrderLoadFinished.setValue(false)

        // Creates the server order from the current bag as soon as the view model exists.
        loadCheckoutOrder()

        mPaymentResponseLiveData = CommerceRepository.getInstance().paymentResponse
        // The repository LiveData is shared, so any response already in it is cleared here.
        // isPaymentSuccessful and isPaymentPending would otherwise read that response for this
        // order.
        mPaymentResponseLiveData.value = null

        // The module is initialised and its response LiveData is taken only when it is activated.
        // Otherwise the field stays null and isPaymentPending skips the MercadoPago check.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
            GBPaymentMercadoPagoModuleManager.getBridgeImplementation().initModule()
            mMercadoPagoPaymentResponseLiveData =
                (GBPaymentMercadoPagoModuleManager.getBridgeImplementation() as IPaymentMercadoPagoModuleInterface).getLiveMercadoPagoResponse
        } else mMercadoPagoPaymentResponseLiveData = null

        // This setValue takes effect at once. Any holder posted earlier in this block through
        // postValue is delivered later by the main looper and then replaces this null.
        mPaymentMethodLiveData.value = null
        // Starts loading the payment services through the repository. Nothing here waits for the
        // result.
        CommerceRepository.getInstance().loadPaymentServices()

        //Signup
        mSignupDataLiveData = MutableLiveData()
        mSignupDataLiveData.postValue(CommerceCheckoutSignupData())

        mIsCreateAccountActive = MutableLiveData()
        mIsCreateAccountActive.postValue(false)
        mScannedCreditCard = MutableLiveData()
    }

    /**
     * Prefers the default source in mStripeData and falls back to the app user's customer Stripe
     * data. If neither has one, the payment method is left unchanged.
     */
    fun initDefaultPaymentMethod() {
        var card: GBCustomerSource? = mStripeData.value?.defaultCustomerSource
        if (card == null) {
            card = GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
        }
        if (card != null) {
            updatePaymentCard(card)
        }
    }

    /**
     * Assigns only on a change, because setValue notifies observers even when the value is the
     * same. Like any setValue, it must run on the main thread.
     */
    fun changeEditingFormState(isEdition: Boolean) {
        if (mIsFormEditing.value != isEdition) {
            mIsFormEditing.value = isEdition
        }
    }

    fun setViewListContainer(listContainer: GBRecyclerView) {
        this.mListContainer = WeakReference<GBRecyclerView?>(listContainer)
    }

    /**
     * Returns null once the list view has been collected. Throws if setViewListContainer was never
     * called.
     */
    fun getViewListContainer(): GBRecyclerView? {
        return mListContainer.get()
    }

    val signupLiveData: MutableLiveData<CommerceCheckoutSignupData?>
        get() = mSignupDataLiveData

    fun getIsCreateAccountActive(): LiveData<Boolean?> {
        return mIsCreateAccountActive
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    fun setIsCreateAccountActive(value: Boolean) {
        mIsCreateAccountActive.setValue(value)
    }

    /**
     * Posts to the main looper so network callbacks on other threads can call it. The value
     * changes only when that task runs, so a read right after this call still sees the old value.
     */
    fun changeIsLoadingState(isLoading: Boolean) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                mIsLoading.setValue(isLoading)
            }
        })
    }

    /**
     * Uses the same main-looper posting as changeIsLoadingState, so the callbacks below can call
     * it from any thread.
     */
    private fun changeIsAcceptedToSLiveData(isAccepted: Boolean) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                mIsAcceptedToS.value = isAccepted
            }
        })
    }

    /**
     * The !! throws if the LiveData holds null. Construction sets it to false synchronously.
     */
    val isPayingLoading: Boolean
        get() = mIsPayingLoadingLiveData.value!!

    /**
     * Creates the server order from the bag's current value, which is null if the bag has not
     * loaded, and marks the initial load as unfinished. On success the reply replaces
     * mOrderLiveData. On failure the banner shows the API error and the previous order stays. The
     * loader is lowered in both cases. onPaymentResponse calls this again after error code 3015.
     */
    fun loadCheckoutOrder() {
        changeIsLoadingState(true)
        val bag: GBBag? = mBagLiveData.getValue()
        mIsInitialOrderLoadFinished.postValue(false)
        CheckoutAPIManager.postOrder(bag, object : CommerceAPIManagerListener<GBOrder> {
            override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                changeIsLoadingState(false)
                if (responseAPI.isSuccess()) {
                    mOrderLiveData.postValue(responseAPI.getDataResponse())
                } else BannerMessageManager.getInstance()
                    .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
            }
        })
    }

    /**
     * After a successful payment the order is kept. Otherwise, if there is an order, the server
     * order is deleted and the bag is reloaded when any reply arrives. If there is no order, the
     * bag is reloaded at once. The repository's pending order is cleared in every case.
     */
    fun deleteCurrentOrder() {
        if (!isPaymentSuccessful) {
            if (mOrderLiveData.getValue() != null) {
                CheckoutAPIManager.deleteOrder(mOrderLiveData.getValue()?.id,
                    object : CommerceAPIManagerListener<GBOrder> {
                        override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>?) {
                            mOrderLiveData.postValue(null)
                            CommerceRepository.getInstance().loadCommerceBag()
                        }
                    })
            } else CommerceRepository.getInstance().loadCommerceBag()
        }
        CommerceRepository.getInstance().bagRepository.setPendingOrder(null)
    }

    /**
     * Sends the shipping-differs toggle for the current order. The !! requires the toggle to hold
     * a value. A failed reply leaves the old order and shows the banner.
     */
    fun updateAddressFormDifferent() {
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderAddressFormShippingIsDifferent(
            mOrderLiveData.getValue()?.id,
            mShippingFormDiffersFromBilling.value!!,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess()) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else BannerMessageManager.getInstance()
                        .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                }
            })
    }

    /**
     * Runs only for a valid app user. On success it copies the refreshed Stripe data from the app
     * user's customer with setValue, which requires the listener to run on the main thread. A
     * failure is only logged, and mStripeData stays as it was.
     */
    fun loadPaymentCards() {
        if (GBAppUser.instance().isValid) {
            GBApiCommerceUserManager.instance()
                .getCardsList(GBApplication.getAppContext(), object : GBApiUserListener {
                    override fun onRequestSuccess() {
                        val data: GBCustomerStripeData? = GBAppUser.instance().customer?.stripeData
                        mStripeData.setValue(data)
                    }

                    override fun onRequestFailed(error: String) {
                        GBLog.e(
                            TAG,
                            "Loading cards - Failed on getting user cards: $error"
                        )
                    }
                }, false)
        }
    }


    fun changeShippingMethodSelection(shippingMethodId: String) {
        // The loader is shown only when a method was already selected. For example, the first
        // selection, with mShippingMethodSelected still null, shows no loader.
        changeIsLoadingState(Utils.isStringValid(mShippingMethodSelected.getValue()))
        CheckoutAPIManager.patchOrderShippingMethod(
            mOrderLiveData.getValue()?.id,
            shippingMethodId,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess()) {
                        // The id is stored only after the server accepts it, so a rejected id
                        // never becomes the selection.
                        mShippingMethodSelected.postValue(shippingMethodId)
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else BannerMessageManager.getInstance()
                        .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                    // This runs after any reply, so a failed first selection still ends the
                    // initial-load state.
                    mIsInitialOrderLoadFinished.postValue(true)
                }
            })
    }

    /**
     * Compares PaymentType values, so a name that maps to the type already selected is ignored.
     * With a null holder nothing is changed, and the null holder is posted again.
     */
    fun changePaymentMethodSelection(newPaymentMethod: String) {
        val paymentMethod: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(newPaymentMethod) != paymentMethod?.selectedPaymentMethod) {
            paymentMethod?.selectedPaymentMethod =
                GBPaymentServicesInfo.PaymentType.getTypeByName(newPaymentMethod)
            setCommerceCheckoutPaymentMethod(paymentMethod)
        }
    }

    /**
     * Copies the app user's card sources into mStripeData, marks sourceId as the default and posts
     * the result. When mStripeData is null only null is posted, but the holder below is still
     * updated.
     */
    fun changePaymentCard(sourceId: String) {
        val stripeData: GBCustomerStripeData? = mStripeData.value
        if (stripeData != null) {
            stripeData.sources =
                GBAppUser.instance().customer.stripeData.sources
        }
        if (stripeData != null) {
            stripeData.setDefaultSource(sourceId)
        }
        mStripeData.postValue(stripeData)

        val paymentMethodCard: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        val newPaymentMethod =
            GBPaymentServicesInfo.PaymentType.getTypeByName(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)


        // The selection switches to Stripe, and the new default card becomes the payment
        // method's customer source even when Stripe was already selected.
        if (newPaymentMethod != paymentMethodCard?.selectedPaymentMethod) {
            paymentMethodCard?.selectedPaymentMethod = newPaymentMethod
        }
        paymentMethodCard?.setCustomerSource(stripeData?.defaultCustomerSource)
        setCommerceCheckoutPaymentMethod(paymentMethodCard)
    }

    /**
     * Points the order's shipping address (true) or billing address (false) at an existing saved
     * address id. The billing-differs toggle goes along as the last argument.
     */
    fun changeOrderAddress(isShippingAddress: Boolean, idAddress: String) {
        changeIsLoadingState(true)

        CheckoutAPIManager.patchOrderAddressIdChanged(
            mOrderLiveData.value?.id,
            isShippingAddress,
            idAddress,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess()) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else BannerMessageManager.getInstance()
                        .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                }
            },
            mUserBillingDiffersFromShipping
        )
    }

    /**
     * Links the order to a user who has just logged in. It first recomputes phone field visibility
     * from the customer, then patches the order's user. On success the terms count as accepted and
     * the order is replaced. Without a customer it only lowers the loader it raised.
     */
    fun updateUserLoggedin() {
        changeIsLoadingState(true)
        val user: GBCustomer? = GBAppUser.instance().customer
        if (user != null) {
            mOrderFieldsState.value =
                OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(user.phone))
            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id, GBAppUser.instance().userId,
                object : CommerceAPIManagerListener<GBOrder> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                        if (responseAPI.isSuccess()) {
                            changeIsAcceptedToSLiveData(true)
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                        } else BannerMessageManager.getInstance()
                            .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                        // The loader is lowered after the reply is handled, whatever its outcome.
                        changeIsLoadingState(false)
                    }
                })
        } else changeIsLoadingState(false)
    }

    /**
     * Sends the same user patch as updateUserLoggedin, but registerUser calls it. On success it
     * continues straight into executePayment, so registration and payment run as one flow. Phone
     * field visibility is not recomputed here.
     */
    fun updateUserRegisteredToPay() {
        changeIsLoadingState(true)
        val user: GBCustomer? = GBAppUser.instance().customer
        if (user != null) {
            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id, GBAppUser.instance().userId,
                object : CommerceAPIManagerListener<GBOrder> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                        changeIsLoadingState(false)
                        if (responseAPI.isSuccess()) {
                            changeIsAcceptedToSLiveData(true)
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                            executePayment()
                        } else BannerMessageManager.getInstance()
                            .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                    }
                }
            )
        } else changeIsLoadingState(false)
    }

    /**
     * A successful reply can still drop the code. If the returned order's promoCode differs from
     * the one sent, for example because the server ignored it, the invalid-code message is posted,
     * but the returned order is still used. A failed request posts the same message and does not
     * use the banner.
     */
    fun applyCoupon(promoCode: String) {
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderPromoCode(
            mOrderLiveData.value?.id, promoCode,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess()) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                        if (promoCode != responseAPI.getDataResponse().promoCode) {
                            mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                        }
                    } else mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                }
            })
    }

    /**
     * Clears each given address's server-update flag and posts it to its form before the patch, so
     * the forms show what was sent. The patch also carries the signup email, the order's phone and
     * the current terms acceptance. A null address is skipped locally but still passed to the
     * patch.
     */
    private fun updateCustomerAddressAPI(
        shippingAddress: GBCustomerAddress?,
        billingAddress: GBCustomerAddress?
    ) {
        if (shippingAddress != null) {
            shippingAddress.toUpdateOnServer = false
            mShippingUserForm.postValue(shippingAddress)
        }
        if (billingAddress != null) {
            billingAddress.toUpdateOnServer = false
            mBillingUserForm.postValue(billingAddress)
        }
        CheckoutAPIManager.patchOrderAddressChanged(
            mOrderLiveData.value?.id, mSignupDataLiveData.value?.email, shippingAddress,
            billingAddress, mOrderLiveData.value?.phone, isAcceptedTermsOfService,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    if (responseAPI.isSuccess()) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else BannerMessageManager.getInstance()
                        .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                }
            })
    }

    /**
     * Update global order fields (not addresses, not signup)
     */
    fun updateOrder() {
        // Without an order nothing is sent. The update flag is cleared before the request. In
        // org.json, putting a null value removes the key, so a missing field is left out of the
        // JSON.
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value!!.toUpdateOnServer = false
            val jsonData = JSONObject()
            jsonData.put("company", mOrderLiveData.value?.company)
            jsonData.put("vat_number", mOrderLiveData.value?.vatNumber)
            jsonData.put("customer_note", mOrderLiveData.value?.customerNote)
            jsonData.put("phone", mOrderLiveData.value?.phone)
            CheckoutAPIManager.patchOrderParams(
                mOrderLiveData.value?.id,
                jsonData,
                object : CommerceAPIManagerListener<GBOrder> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                        if (responseAPI.isSuccess()) {
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                        } else BannerMessageManager.getInstance()
                            .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                    }
                })
        }
    }

    /**
     * True for any logged-in user whatever the checkbox says. A guest needs the terms LiveData to
     * hold true, and the !! throws if it holds null.
     */
    val isAcceptedTermsOfService: Boolean
        get() = (GBApiUserManager.instance().isLoggedIn
                || mIsAcceptedToS.value!!)

    /**
     * With separate addresses, the billing form is marked as non-shipping and both forms are sent.
     * Otherwise the billing form ends up marked as shipping and is sent as both addresses, and the
     * shipping form is not used.
     */
    fun refreshFormAddresses() {
        if (mShippingFormDiffersFromBilling.value!!) {
            val shippingAddress: GBCustomerAddress? = mShippingUserForm.value
            val billingAddress: GBCustomerAddress? = mBillingUserForm.value
            if (billingAddress != null) {
                billingAddress.isShipping = false
            }

            updateCustomerAddressAPI(shippingAddress, billingAddress)
        } else {
            val billingAddress: GBCustomerAddress? = mBillingUserForm.value
            if (billingAddress != null) {
                billingAddress.isShipping = false
                if (billingAddress != null) {
                    billingAddress.isShipping = true
                }
            }
            updateCustomerAddressAPI(billingAddress, billingAddress)
        }
    }

    /**
     * Only turning the toggle off calls the server: it points the billing address at the order's
     * shipping address id when that id is non-empty. Turning it on only stores the flag for later
     * changeOrderAddress calls.
     */
    fun updateLoggedInUserDifferentBillingAddressToggleState(isBillingDifferent: Boolean) {
        mUserBillingDiffersFromShipping = isBillingDifferent
        if (!isBillingDifferent) {
            if (mOrderLiveData.value != null && Utils.isStringValid(mOrderLiveData.value!!.shippingAddressId)) {
                changeOrderAddress(false, mOrderLiveData.value!!.shippingAddressId)
            }
        }
    }

    /**
     * When shipping is separate, the current shipping form is sent with the new billing data.
     * Otherwise the new data is marked as shipping and sent as both addresses, as in
     * refreshFormAddresses.
     */
    fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        if (mShippingFormDiffersFromBilling.value!!) {
            val shippingAddress: GBCustomerAddress? = mShippingUserForm.value
            updateCustomerAddressAPI(shippingAddress, userFormData)
        } else {
            if (userFormData != null) {
                userFormData.isShipping = true
            }
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    /**
     * Sends only a shipping address; the billing argument is null.
     */
    fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        updateCustomerAddressAPI(userFormData, null)
    }

    /**
     * Sets acceptance locally first, so the checkbox state changes before the server replies, then
     * patches the order. The loader is lowered after the reply, success or not.
     */
    fun updateTermsOfService(termsOfServiceAccepted: Boolean) {
        changeIsAcceptedToSLiveData(termsOfServiceAccepted)
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderTermsOfService(
            mOrderLiveData.value?.id, termsOfServiceAccepted,
            object : CommerceAPIManagerListener<GBOrder> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder>) {
                    if (responseAPI.isSuccess()) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else BannerMessageManager.getInstance()
                        .onAPIResponse(getCheckoutBannerId(), responseAPI.getErrorResponse())
                    changeIsLoadingState(false)
                }
            })
    }

    /**
     * The loader post has not run yet when isReadyToPay is checked, so the check sees the previous
     * loading value. Registration runs only for a ready order and then reads the order and signup
     * data with !!. The new account gets the order's phone, its addresses and the shipping-differs
     * toggle. On success it continues through updateUserRegisteredToPay into payment; on failure
     * the banner shows the API error.
     */
    private fun registerUser() {
        changeIsLoadingState(true)
        if (isReadyToPay()) {
            val order: GBOrder = mOrderLiveData.value!!
            val signupData: CommerceCheckoutSignupData = mSignupDataLiveData.value!!
            CheckoutAPIManager.registerUser(
                signupData.email,
                signupData.password,
                order.phone,
                order.shippingAddress,
                order.billingAddress,
                mShippingFormDiffersFromBilling.value!!,
                object : CommerceAPIManagerListener<GBCustomer> {
                    override fun onRequestResponse(customerAPIResponse: CommerceAPIResponse<GBCustomer>?) {
                        changeIsLoadingState(false)
                        if (customerAPIResponse != null && customerAPIResponse.isSuccess()) {
                            updateUserRegisteredToPay()
                        } else BannerMessageManager.getInstance().onAPIResponse(
                            getCheckoutBannerId(), customerAPIResponse?.getErrorResponse()
                        )
                    }
                })
        } else {
            // Reached when the order is not ready. A generic error is shown and the loader is
            // lowered.
            BannerMessageManager.getInstance().displayMessage(
                getCheckoutBannerId(), BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    InfoBannerType.ERROR
                )
            )
            changeIsLoadingState(false)
        }
    }

    /**
     * Pays with the type currently selected in the holder.
     */
    fun executePayment() {
        val paymentMethod: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        executePayment(paymentMethod?.selectedPaymentMethod)
    }

    /**
     * Raises the paying loader and clears the pending flag first. A null or UNKNOWN type falls
     * back to the holder's selection; for example, passing UNKNOWN while GPAY is selected pays
     * with Google Pay.
     */
    fun executePayment(newPaymentMethod: GBPaymentServicesInfo.PaymentType?) {
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)
        var paymentType: GBPaymentServicesInfo.PaymentType? = newPaymentMethod

        if ((paymentType == null) || (paymentType == GBPaymentServicesInfo.PaymentType.UNKNOWN)) {
            val paymentMethod: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
            paymentType = paymentMethod?.selectedPaymentMethod
        }
        if (paymentType != null) {
            // STRIPE and CB_ONECLICK go to the card bridge, with one-click only for CB_ONECLICK.
            // GPAY and ONECLICK go to Google Pay, with one-click only for ONECLICK. Every matched
            // branch returns.
            when (paymentType) {
                PaymentType.STRIPE -> {
                    payWithCreditCard(false)
                    return
                }

                PaymentType.OFFLINE -> {
                    payOfflinePayment()
                    return
                }

                PaymentType.SANDBOX -> {
                    paySandbox()
                    return
                }

                PaymentType.MERCADOPAGO -> {
                    payMercadoPago()
                    return
                }

                PaymentType.PAYPAL -> {
                    payPaypal()
                    return
                }

                PaymentType.CB_ONECLICK -> {
                    payWithCreditCard(true)
                    return
                }

                PaymentType.ONECLICK -> {
                    payGooglePay(true)
                    return
                }

                PaymentType.GPAY -> {
                    payGooglePay(false)
                    return
                }

                else -> {}
            }
        }
        // Reached only when no type matched, so the loader raised above is lowered again.
        setIsPayingLoading(false)
    }

    /**
     * Does nothing while loading. A ready order goes to registerUser when an account must be
     * created first, and otherwise straight to payment. A blocked order publishes its reason
     * through mReadyToPayStateLive. The !! requires mIsLoading to hold a value.
     */
    fun startPaymentFlow() {
        if (mIsLoading.value!!) {
            return
        }
        if (isReadyToPay()) {
            if (shouldCreateAccountFirst()) {
                registerUser()
            } else {
                executePayment()
            }
        } else {
            displayPaymentFailingReason()
        }
    }

    /**
     * Recomputes the state instead of reusing the last one. postValue lets it be called from any
     * thread.
     */
    fun displayPaymentFailingReason() {
        val state: ReadyToPayState = getReadyToPayState()
        mReadyToPayStateLive.postValue(state)
    }

    /**
     * False unless the order is ready to pay. Then it is true when the holder has one-click
     * enabled or the customer has any default Stripe source.
     */
    fun isOneClickPayEnabled(): Boolean {
        var result = false

        val paymentMethod: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        val isReady = isReadyToPay()
        if (isReady) {
            result = (((paymentMethod != null && paymentMethod.isOneClickEnabled)
                    || (GBAppUser.instance().customer?.stripeData
                    ?.defaultCustomerSource != null)))
        }
        return result
    }

    /**
     * Always false for a logged-in user. A guest must register when guest orders are disabled or
     * the create-account choice is on. For example, with guest orders enabled and the choice off,
     * this returns false.
     */
    fun shouldCreateAccountFirst(): Boolean {
        return (!GBApiUserManager.instance()
            .isLoggedIn && (!mCommerceBaseInfosLiveData.value!!.guest_order_enabled || mIsCreateAccountActive.value!!))
    }


    /**
     * Always true for a logged-in user. A guest who must create an account needs the whole signup
     * form to be valid; a guest ordering as a guest needs only a valid email. A null signup value
     * counts as invalid.
     */
    fun isSignupFormValid(): Boolean {
        if (GBApiUserManager.instance().isLoggedIn) {
            return true
        }
        if (mSignupDataLiveData.value != null) {
            return (if (!mCommerceBaseInfosLiveData.value!!.guest_order_enabled || mIsCreateAccountActive.value!!) mSignupDataLiveData.value!!
                .isValid else mSignupDataLiveData.value!!
                .isEmailValid)
        }
        return false
    }


    /**
     * A null holder counts as invalid; otherwise the holder decides.
     */
    fun isPaymentMethodValid(): Boolean {
        val checkoutPaymentMethod: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        return checkoutPaymentMethod != null && checkoutPaymentMethod.isPaymentMethodValid
    }

    fun isReadyToPay(): Boolean {
        val readyState: ReadyToPayState = getReadyToPayState()
        return readyState.isReadyToPay
    }

    /**
     * Returns the first blocking reason it finds. Loading, loading not yet set, editing or a
     * missing order all give NOT_READY_PROCESSING_PENDING. The !! on mIsFormEditing runs only once
     * loading is known to be false.
     */
    fun getReadyToPayState(): ReadyToPayState {
        if ((mIsLoading != null) && (mIsLoading.value != null) && !mIsLoading.value!!
            && !mIsFormEditing.value!!
        ) {
            val currentOrder: GBOrder? = mOrderLiveData.value
            if (currentOrder != null) {
                // For guests, the billing form with the order phone, then the shipping form, are
                // checked before any other rule.
                if (!GBApiUserManager.instance().isLoggedIn) {
                    if (!CommerceFormValidator.isAddressValid(mBillingUserForm.value)
                        || !CommerceFormValidator.isPhoneNumberValid(currentOrder.phone)
                    ) {
                        return ReadyToPayState.INVALID_BILLING_ADDRESS
                    }
                    if (!CommerceFormValidator.isAddressValid(mShippingUserForm.value)) {
                        return ReadyToPayState.INVALID_SHIPPING_ADDRESS
                    }
                }


                // Server readiness, a valid signup, a valid payment method and a valid selected
                // shipping method together mean ready, whatever the later checks would report.
                if ((currentOrder.readyToPay && isSignupFormValid()
                            && isPaymentMethodValid()) && currentOrder.isSelectedShippingMethodValid()
                ) {
                    return ReadyToPayState.READY_TO_PAY
                }

                // The checks below only choose which reason to show. For example, a logged-in user
                // with a valid phone, payment method, shipping selection, note and accepted terms
                // still gets NOT_READY_FROM_API if the server has readyToPay false.
                if (!isSignupFormValid()) {
                    return ReadyToPayState.SIGNUP_FORM_NOT_VALID
                }
                // Company and VAT fail only when the billing form value is invalid and the order
                // also has no value. The phone fails only when it is neither valid nor non-empty.
                if ((mBillingUserForm.value != null) && !CommerceFormValidator.isCompanyValid(
                        mBillingUserForm.value!!.company
                    ) && !Utils.isStringValid(currentOrder.company)
                ) {
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                } else if (!CommerceFormValidator.isPhoneNumberValid(currentOrder.phone)
                    && !Utils.isStringValid(currentOrder.phone)
                ) {
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                } else if ((mBillingUserForm.value != null) && !CommerceFormValidator.isVatNumberValid(
                        mBillingUserForm.value!!.vatNumber
                    ) && !Utils.isStringValid(currentOrder.vatNumber)
                ) {
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                } else if (!isPaymentMethodValid()) {
                    return ReadyToPayState.NO_PAYMENT_VALID
                } else if (!currentOrder.hasShippingMethods() || !currentOrder.hasShippingMethodSelected()) {
                    return ReadyToPayState.NO_SHIPPING_METHOD
                } else if (!CommerceFormValidator.isCustomerNoteValid(currentOrder.customerNote)) {
                    return ReadyToPayState.CUSTOMER_NOTE_NOT_VALID
                } else if (!currentOrder.acceptTerms) {
                    return ReadyToPayState.TOS_NOT_ACCEPTED
                }
                return ReadyToPayState.NOT_READY_FROM_API
            }
        }
        return ReadyToPayState.NOT_READY_PROCESSING_PENDING
    }

    /**
     * Changes the flag in place and posts the holder. onPaymentResponse calls this with false
     * after a failed payment while saving was on.
     */
    fun updateSaveCreditCard(isChecked: Boolean) {
        val paymentMethodCard: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        if (paymentMethodCard != null) {
            paymentMethodCard.setSaveCreditCard(isChecked)
        }
        setCommerceCheckoutPaymentMethod(paymentMethodCard)
    }

    /**
     * Stores a newly entered Stripe Source on the holder. A null holder is posted unchanged.
     */
    fun updatePaymentCard(card: Source) {
        val paymentMethodCard: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        if (paymentMethodCard != null) {
            paymentMethodCard.card = card
        }
        setCommerceCheckoutPaymentMethod(paymentMethodCard)
    }

    /**
     * Stores a saved customer source on the holder. initDefaultPaymentMethod uses this to
     * preselect the default card.
     */
    fun updatePaymentCard(card: GBCustomerSource) {
        val paymentMethodCard: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        if (paymentMethodCard != null) {
            paymentMethodCard.customerSource = card
        }
        setCommerceCheckoutPaymentMethod(paymentMethodCard)
    }

    /**
     * Unlike the other holder updates it uses setValue, so it must run on the main thread. It does
     * nothing when no card is set.
     */
    fun removePaymentCard() {
        val paymentMethodCard: CommerceCheckoutPaymentMethod? = mPaymentMethodLiveData.value
        if (paymentMethodCard?.card != null) {
            if (paymentMethodCard != null) {
                paymentMethodCard.card = null
            }
            mPaymentMethodLiveData.value = paymentMethodCard
        }
    }

    /**
     * All holder updates except removePaymentCard go through here. postValue delivers on the main
     * thread later, and if it is called twice before then, only the last value is delivered.
     */
    fun setCommerceCheckoutPaymentMethod(paymentMethod: CommerceCheckoutPaymentMethod?) {
        mPaymentMethodLiveData.postValue(paymentMethod)
    }

    fun setOnCheckoutViewCallback(onCheckoutViewCallback: CheckoutViewCallback) {
        this.onCheckoutViewCallback = WeakReference<CheckoutViewCallback?>(onCheckoutViewCallback)
    }

    fun getOnCheckoutViewCallback(): CheckoutViewCallback? {
        return if (onCheckoutViewCallback != null) onCheckoutViewCallback!!.get() else null
    }

    // The last value asked for, so a post still queued is seen too.
    @Volatile
    private var mIsPayingLoadingRequested = false

    fun setIsPayingLoading(isPayingLoading: Boolean) {
        // The value is posted only when it differs from the last value asked for.
        if (mIsPayingLoadingRequested != isPayingLoading) {
            mIsPayingLoadingRequested = isPayingLoading
            mIsPayingLoadingLiveData.postValue(isPayingLoading)
        }

    }

    /**
     * Shared result handler for every bridge. On success the response is published and the paying
     * loader stays up. A reply without error data, or a null reply, lowers the loader and shows
     * the generic payment-failed banner.
     */
    private fun onPaymentResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
        if (responseAPI != null) {
            if (responseAPI.isSuccess()) {
                mPaymentResponseLiveData.postValue(responseAPI.getDataResponse())
            } else if (responseAPI.hasErrorData()) {

                // After a failed payment with saving on, the cards are reloaded and saving is
                // switched off before the error is shown.
                if (isRegisterCardActive()) {
                    loadPaymentCards()
                    updateSaveCreditCard(false)
                }
                mPaymentResponseLiveData.postValue(null)

                // Error code 3015 keeps the paying loader up, clears the pending flag and reloads
                // the order. Any other code lowers the loader. Both cases then show the API error.
                if (responseAPI.getErrorResponse().errorCode != 3015) {
                    setIsPayingLoading(false)
                } else {
                    mIsPendingPayment.postValue(false)
                    loadCheckoutOrder()
                }

                BannerMessageManager.getInstance().onAPIResponse(
                    getCheckoutBannerId(),
                    responseAPI.getErrorResponse()
                )
            } else {
                setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(
                    getCheckoutBannerId(),
                    BannerMessageData(
                        Languages.getShopErrorPaymentFailed(),
                        InfoBannerType.ERROR
                    )
                )
            }
        } else {
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(
                getCheckoutBannerId(),
                BannerMessageData(
                    Languages.getShopErrorPaymentFailed(),
                    InfoBannerType.ERROR
                )
            )
        }
    }

    /**
     * False when there is no holder.
     */
    private fun isRegisterCardActive(): Boolean {
        return (mPaymentMethodLiveData.value != null
                && mPaymentMethodLiveData.value!!.saveCreditCard)
    }

    /**
     * When the Stripe module is off, this behaves as a null reply, so the user sees the
     * payment-failed banner. The bridge receives the section id, the order id and the whole
     * holder.
     */
    private fun payWithCreditCard(isPayWithOneClick: Boolean) {
        val stripeModuleActivated: Boolean =
            GBPaymentStripeModuleManager.getInstance().isModuleActivated()
        if (stripeModuleActivated) {
            val stripeBridge: IPaymentStripeModuleInterface =
                GBPaymentStripeModuleManager.getInstance()
                    .bridgeImplementation as IPaymentStripeModuleInterface
            stripeBridge.executePayment(
                mSectionId,
                mOrderLiveData.value?.id,
                mPaymentMethodLiveData.value,
                isPayWithOneClick,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(responseAPI)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Follows the same pattern for offline payment: an inactive module is treated as a null reply,
     * and the bridge gets only the order id.
     */
    private fun payOfflinePayment() {
        val offlineModuleActivated: Boolean = GBOfflinePaymentModuleManager.isModuleActivated()
        if (offlineModuleActivated) {
            val offlineBridge: IOfflinePaymentModuleInterface =
                GBOfflinePaymentModuleManager.getBridgeImplementation()
            offlineBridge.executePayment(
                mOrderLiveData.value?.id,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(responseAPI)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Follows the same pattern for the sandbox bridge, which also gets only the order id.
     */
    private fun paySandbox() {
        val sandboxModuleActivated: Boolean =
            GBPaymentSandboxModuleManager.getInstance().isModuleActivated()
        if (sandboxModuleActivated) {
            val sandboxBridge: IPaymentSandboxModuleInterface =
                GBPaymentSandboxModuleManager.getInstance()
                    .bridgeImplementation as IPaymentSandboxModuleInterface
            sandboxBridge.executePayment(
                mOrderLiveData.value?.id,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(responseAPI)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * This bridge also gets the application context and the section id. Its result goes through
     * onPaymentResponse like the others, and isPaymentPending also reads the MercadoPago response
     * LiveData.
     */
    private fun payMercadoPago() {
        val mercadoPagoModuleActivated: Boolean =
            GBPaymentMercadoPagoModuleManager.isModuleActivated()
        if (mercadoPagoModuleActivated) {
            val mercadoPagoBridge: IPaymentMercadoPagoModuleInterface =
                GBPaymentMercadoPagoModuleManager.getBridgeImplementation()
            mercadoPagoBridge.executePayment(
                GBApplication.getAppContext(),
                mOrderLiveData.value?.id, mSectionId,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(responseAPI)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Follows the same pattern for PayPal, which gets the order id and the section id.
     */
    private fun payPaypal() {
        val paypalModuleActivated: Boolean =
            GBPaymentPaypalModuleManager.getInstance().isModuleActivated()
        if (paypalModuleActivated) {
            val paypalBridge: IPaymentPaypalModuleInterface =
                GBPaymentPaypalModuleManager.getInstance()
                    .bridgeImplementation as IPaymentPaypalModuleInterface
            paypalBridge.executePayment(
                mOrderLiveData.value?.id, mSectionId,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(responseAPI)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    private fun payGooglePay(isPayWithOneClick: Boolean) {
        val googlePayModuleActivated: Boolean =
            GBPaymentGPayModuleManager.getInstance().isModuleActivated()
        if (googlePayModuleActivated) {
            val gPayBridge: IPaymentGPayModuleInterface =
                GBPaymentGPayModuleManager.getInstance()
                    .bridgeImplementation as IPaymentGPayModuleInterface
            gPayBridge.executePayment(
                mOrderLiveData.value?.id,
                isPayWithOneClick,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                        // Unlike the other bridges, a null reply is handled here. It gives the
                        // same banner and loader drop that onPaymentResponse gives for null.
                        if (responseAPI == null) {
                            BannerMessageManager.getInstance().displayMessage(
                                getCheckoutBannerId(),
                                BannerMessageData(
                                    Languages.getShopErrorPaymentFailed(),
                                    InfoBannerType.ERROR
                                )
                            )
                            setIsPayingLoading(false)
                        } else {
                            onPaymentResponse(responseAPI)
                        }
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * False when no response is held; otherwise true only for a SUCCESS status. deleteCurrentOrder
     * uses it to keep a paid order.
     */
    val isPaymentSuccessful: Boolean
        get() {
            if (mPaymentResponseLiveData.value != null) {
                return (mPaymentResponseLiveData.value!!.status ===
                        GBPaymentResponse.PaymentStatus.SUCCESS)
            }
            return false
        }

    /**
     * The checks run in order. First the local pending flag, whose !! throws if it is null. Then a
     * PENDING shared response. Last, when MercadoPago is active and holds a value, that response's
     * status alone decides.
     */
    fun isPaymentPending(): Boolean {
        if (mIsPendingPayment.value!!) return true
        if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value!!.status ===
            GBPaymentResponse.PaymentStatus.PENDING
        ) {
            return true
        }

        val responseLiveData: LiveData<MercadoPagoPaymentResponse>? =
            mMercadoPagoPaymentResponseLiveData
        if (responseLiveData != null && responseLiveData.getValue() != null) {
            val paymentStatus: GBPaymentResponse.PaymentStatus? =
                responseLiveData.getValue()?.paymentResponse?.dataResponse?.status
            return (paymentStatus === GBPaymentResponse.PaymentStatus.PENDING)
        }

        return false
    }

    /**
     * The view implements these card actions and registers itself through
     * setOnCheckoutViewCallback, which keeps only a weak reference.
     */
    interface CheckoutViewCallback {
        fun onDisplayModifyCardClick()

        fun onScanCardClick()
    }

    /**
     * The view reads this to show or hide the phone field.
     */
    data class OrderFieldsState(val isPhoneNumberVisible: Boolean)
}
