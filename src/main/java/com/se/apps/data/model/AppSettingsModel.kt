/*
 * Holds the app's settings as a Gson-mapped bean, so each property is read and written under its
 * SerializedName key and not its Kotlin name. Renaming a property is therefore harmless, but
 * changing a key string changes the JSON shape. The class has a no-arg constructor, so Gson runs
 * the initializers first and any key missing from the JSON keeps its default here.
 */
package com.se.apps.data.model

import com.google.gson.annotations.SerializedName

class AppSettingsModel : BaseModel() {

    @SerializedName("activation_delay")
    var activationDelay = 0F

    /**
     * The process language as the last screen found it, before applying appLanguage; the device
     * language stays in defaultLanguage.
     */
    @SerializedName("actual_app_language")
    var actualAppLanguage: String? = null

    @SerializedName("ad_clicked_number")
    var adClickedNumber = 0

    @SerializedName("app_language")
    var appLanguage: String? = null

    @SerializedName("count_app_opened")
    var countAppOpened = 0

    /**
     * This is nullable, so an absent or null value stays null and does not become a plan number.
     */
    @SerializedName("current_sub_plan")
    var currentSubPlan: Int? = null

    @SerializedName("default_lang")
    var defaultLanguage: String? = null

    @SerializedName("dont_show_rate_dialog_again")
    var dontShowRateDialogAgain = false

    @SerializedName("has_consent_form")
    var hasConsentForm = false

    /**
     * This is nullable, so a missing value stays distinct from false.
     */
    @SerializedName("has_soft_nav")
    var hasSoftNav: Boolean? = null

    @SerializedName("is_flash_enabled")
    var isFlashEnabled = false

    @SerializedName("is_privacy_options_required")
    var isPrivacyOptionsRequired = false

    @SerializedName("is_vibration_enabled")
    var isVibrationEnabled = false

    @SerializedName("last_time_ad_clicked")
    var lastTimeAdClicked = 0

    /**
     * Together with the three sub_*_price_formatted fields, this gives one display string per
     * plan: lifetime, monthly, weekly and yearly.
     */
    @SerializedName("lifetime_price_formatted")
    var lifetimeFormattedPrice: String? = null

    @SerializedName("navigation_bar_height")
    var navigationBarHeight = 0

    @SerializedName("purchase_time")
    var purchaseTime: Long = 0

    @SerializedName("screen_height")
    var screenHeight = 0

    @SerializedName("screen_width")
    var screenWidth = 0

    @SerializedName("sku_price_micro")
    private var skuPriceMicro: Long = 0

    @SerializedName("status_bar_height")
    var statusBarHeight = 0

    @SerializedName("sub_monthly_price_formatted")
    var subMonthlyFormattedPrice: String? = null

    @SerializedName("sub_weekly_price_formatted")
    var subWeeklyFormattedPrice: String? = null

    @SerializedName("sub_yearly_price_formatted")
    var subYearlyFormattedPrice: String? = null

    /**
     * It defaults to true, unlike the other flags here, which start false.
     */
    @SerializedName("is_hiding_nav_bar")
    var isNavBarHidden = true

    @SerializedName("newest_version_code")
    var newestVersionCode = 1

    /**
     * Like alarm_volume, alarm_name and duration below, this gets a non-zero default when the key
     * is absent.
     */
    @SerializedName("motion_threshold")
    var motionThreshold = 4F

    @SerializedName("alarm_volume")
    var alarmVolume = 80

    @SerializedName("alarm_name")
    var alarmName = "alarm"

    @SerializedName("duration")
    var duration = 4F
}
