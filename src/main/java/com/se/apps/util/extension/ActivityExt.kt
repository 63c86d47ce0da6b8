/*
 * Activity helpers that launch a screen by its class and run the consent-information update,
 * followed by the consent form if needed.
 */
package com.se.apps.util.extension

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.se.apps.ui.base.BaseActivity

fun BaseActivity<*, *, *>.startActivity(screen: Class<*>) {
    val intent = Intent(this, screen)
    startActivity(intent)
}

fun AppCompatActivity.requestConsent(consentInformation: ConsentInformation, onCompleted: () -> Unit?, onError: () -> Unit?, onFinish: () -> Unit?) {
    val params = ConsentRequestParameters.Builder().build()
    consentInformation.requestConsentInfoUpdate(this,
        params,
        {
            // The form is loaded and shown only if required, and onFinish runs when that step
            // ends, with formError ignored; onCompleted is called straight after, without waiting
            // for the form.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { formError: FormError? ->
                onFinish()
            }
            onCompleted()
        }, {
            // Called when the info update fails; the error is dropped and no form is attempted.
            onError()
        })
}
