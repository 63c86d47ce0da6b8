/*
 * Shows a remove-ads purchase screen. initViews reveals one option button for each price present
 * in the ads config, picks a default plan, builds the clickable terms line and wires the clicks.
 * Tapping an option calls selectPlan, which restyles all four options and stores the index in
 * selectedPlan. Tapping subscribe maps that index to one of four product options and hands it to
 * the presenter's IapInteractor. Purchase events arrive through an RxBus subscription held in the
 * presenter's disposables and are handled in onPurchaseCompleted, and onDestroy disconnects the
 * billing client.
 */
package com.se.apps.ui.removeads

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.databinding.ActivityRemoveAdsBinding
import com.se.apps.ui.base.ActionDispatcher
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.Constant
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import com.se.apps.util.extension.ioToMain
import com.se.apps.util.extension.setSafeOnClickListener
import com.se.apps.util.extension.show
import com.se.apps.util.extension.showToast

class RemoveAdsActivity : BaseActivity<RemoveAdsView, RemoveAdsPresenterImp, ActivityRemoveAdsBinding>(),
    RemoveAdsView {

    override fun createBinding(): ActivityRemoveAdsBinding = ActivityRemoveAdsBinding.inflate(layoutInflater)


    /**
     * Defaults to the yearly plan; initViews moves it elsewhere only when the yearly price is
     * null or blank.
     */
    private var selectedPlan = 2

    override fun createPresenter() = RemoveAdsPresenterImp(this)

    /**
     * The activity is its own RemoveAdsView, so presenter.view and removeAdsView below refer to
     * this same object.
     */
    override fun createView(): RemoveAdsView = this

    /**
     * An option button is shown only when its price is non-null. The default plan follows a fixed
     * precedence of yearly, then lifetime, weekly, monthly, because each later block selects only
     * when every earlier price is blank. Example: yearly null, lifetime "L" and weekly "W" gives
     * selectPlan(3), and the weekly block then skips because lifetime is not blank.
     */
    override fun initViews() {
        binding.run {
            hideSystemBars()
            val lifetimePrice = MyApplication.getInstance().adsConfig.lifetimePrice
            // Visibility uses != null while the fallback checks use isNullOrBlank, so an empty
            // lifetime string shows its button with an empty label yet still lets weekly or
            // monthly take the default.
            if (lifetimePrice != null) {
                btnSubLifetime.show()
                lblPriceLifetime.text = lifetimePrice
                if (MyApplication.getInstance().adsConfig.yearlyPrice.isNullOrBlank())
                    selectPlan(3)
            }

            val weeklyPrice = MyApplication.getInstance().adsConfig.weeklyPrice
            if (weeklyPrice != null) {
                btnSubWeekly.show()
                lblPriceWeekly.text = weeklyPrice
                if (MyApplication.getInstance().adsConfig.yearlyPrice.isNullOrBlank()) {
                    if (MyApplication.getInstance().adsConfig.lifetimePrice.isNullOrBlank()) {
                        selectPlan(0)
                    }
                }
            }

            val monthlyPrice = MyApplication.getInstance().adsConfig.monthlyPrice
            if (monthlyPrice != null) {
                btnSubMonthly.show()
                lblPriceMonthly.text = monthlyPrice
                if (MyApplication.getInstance().adsConfig.yearlyPrice.isNullOrBlank()) {
                    if (MyApplication.getInstance().adsConfig.lifetimePrice.isNullOrBlank()) {
                        if (MyApplication.getInstance().adsConfig.weeklyPrice.isNullOrBlank()) {
                            selectPlan(1)
                        }
                    }
                }
            }

            // Yearly never calls selectPlan here; it relies on the initial selectedPlan value of
            // 2, so no restyling is done for it in initViews.
            val yearlyPrice = MyApplication.getInstance().adsConfig.yearlyPrice
            if (yearlyPrice != null) {
                btnSubYearly.show()
                lblPriceYearly.text = yearlyPrice
            }

            val termAndMessage = getString(R.string.terms_and_policy)
            val msg_sub1 = getString(R.string.msg_sub_1)
            // The terms phrase is substituted into msg_sub_1, so that string needs a format
            // placeholder, and the phrase's first occurrence marks the link range. If the phrase
            // is absent, indexOf returns -1 and setSpan rejects the negative start.
            val msg1 = java.lang.String.format(msg_sub1, termAndMessage)
            val startIndexToRemoveColor = msg1.indexOf(termAndMessage)
            val spannableString = SpannableString(msg1)
            val color = ContextCompat.getColor(this@RemoveAdsActivity, R.color.colorPremium)
            // Draws the terms phrase in the premium colour with no underline, and opens the
            // privacy policy URL when tapped.
            val clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonUtil.openUrl(this@RemoveAdsActivity, Constant.PRIVACY_POLICY_URL)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = color
                }
            }
            spannableString.setSpan(
                clickSpan,
                startIndexToRemoveColor,
                startIndexToRemoveColor + termAndMessage.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            lblSubMessage.text = spannableString
            // Without LinkMovementMethod the TextView would not route touches to the
            // ClickableSpan; the transparent highlight hides the tint drawn while the link is
            // pressed.
            lblSubMessage.movementMethod = LinkMovementMethod.getInstance()
            lblSubMessage.highlightColor = Color.TRANSPARENT

            // Forward app events (e.g. a finished purchase) to the view
            val removeAdsView = presenter.view
            // The subscription is made only when the presenter holds a view. The empty error
            // handler receives any stream error, so RxJava does not raise it as an unhandled
            // error.
            if (removeAdsView != null) {
                val disposable = RxBus.observable.ioToMain().subscribe({
                    removeAdsView.onPurchaseCompleted(it)
                }, { })
                // The subscription goes into the presenter's disposables rather than a field here,
                // so this activity keeps no reference to it.
                presenter.disposables.add(disposable)
            }

            imgCloseActivity.setSafeOnClickListener {
                finish()
            }

            // Each option button only changes the selection; nothing is bought until btnSubscribe
            // is tapped.
            btnSubWeekly.setSafeOnClickListener {
                selectPlan(0)
            }
            btnSubMonthly.setSafeOnClickListener {
                selectPlan(1)
            }
            btnSubYearly.setSafeOnClickListener {
                selectPlan(2)
            }
            btnSubLifetime.setSafeOnClickListener {
                selectPlan(3)
            }

            btnSubscribe.setSafeOnClickListener {
                // Indexes 0 to 3 map to removeAdsOption1 to removeAdsOption4 in weekly, monthly,
                // yearly, lifetime order. The product is read from the config at tap time, not
                // during initViews.
                when (selectedPlan) {
                    0 -> {
                        presenter.iapInteractor.subscribe(MyApplication.getInstance().adsConfig.removeAdsOption1)
                    }
                    1 -> {
                        presenter.iapInteractor.subscribe(MyApplication.getInstance().adsConfig.removeAdsOption2)
                    }
                    2 -> {
                        presenter.iapInteractor.subscribe(MyApplication.getInstance().adsConfig.removeAdsOption3)
                    }
                    3 -> {
                        presenter.iapInteractor.subscribe(MyApplication.getInstance().adsConfig.removeAdsOption4)
                    }
                    else -> {
                        showToast(R.string.msg_error_occur, false)
                    }
                }
            }
        }
    }

    /**
     * Every branch sets all four backgrounds and radio icons, so exactly one option looks selected
     * afterwards. An index outside 0 to 3 changes no visuals but is still stored, after which
     * btnSubscribe shows the error toast.
     */
    private fun selectPlan(index: Int) {
        binding.run {
            when (index) {
                0 -> {
                    btnSubWeekly.setBackgroundResource(R.drawable.btn_sub_option_selected)
                    imgWeeklyOption.setImageResource(R.drawable.ic_radio_selected)
                    btnSubMonthly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgMonthlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubYearly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgYearlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubLifetime.setBackgroundResource(R.drawable.btn_sub_option)
                    imgLifetimeOption.setImageResource(R.drawable.ic_radio_unselected)
                }
                1 -> {
                    btnSubWeekly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgWeeklyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubMonthly.setBackgroundResource(R.drawable.btn_sub_option_selected)
                    imgMonthlyOption.setImageResource(R.drawable.ic_radio_selected)
                    btnSubYearly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgYearlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubLifetime.setBackgroundResource(R.drawable.btn_sub_option)
                    imgLifetimeOption.setImageResource(R.drawable.ic_radio_unselected)
                }
                2 -> {
                    btnSubWeekly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgWeeklyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubMonthly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgMonthlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubYearly.setBackgroundResource(R.drawable.btn_sub_option_selected)
                    imgYearlyOption.setImageResource(R.drawable.ic_radio_selected)
                    btnSubLifetime.setBackgroundResource(R.drawable.btn_sub_option)
                    imgLifetimeOption.setImageResource(R.drawable.ic_radio_unselected)
                }
                3 -> {
                    btnSubWeekly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgWeeklyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubMonthly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgMonthlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubYearly.setBackgroundResource(R.drawable.btn_sub_option)
                    imgYearlyOption.setImageResource(R.drawable.ic_radio_unselected)
                    btnSubLifetime.setBackgroundResource(R.drawable.btn_sub_option_selected)
                    imgLifetimeOption.setImageResource(R.drawable.ic_radio_selected)
                }
            }
            selectedPlan = index
        }
    }

    /**
     * Events with any other name are ignored, so other events on the bus do not affect this
     * screen.
     */
    override fun onPurchaseCompleted(model: AppEventModel) {
        if (model.eventName == "remove_ad") {
            showToast(R.string.thanks_for_purchasing, false)
            presenter.showProgressDialog()
            // 1000 ms after the thank-you toast, ActionDispatcher 6 dismisses the progress dialog
            // and closes the screen.
            presenter.delayBeforeDoSomething(1000) {
                ActionDispatcher(6, this)()
            }
        }
    }

    override fun onDestroy() {
        // iapInteractor is lazy, so if subscribe was never tapped, this line builds it before
        // disconnecting.
        presenter.iapInteractor.disconnectBillingClient()
        super.onDestroy()
    }

}
