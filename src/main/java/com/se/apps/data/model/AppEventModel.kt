/*
 * Carries an event name and an optional Resources, both starting null.
 */
package com.se.apps.data.model

import android.content.res.Resources

class AppEventModel : BaseModel() {

    var eventName: String? = null
    var resources: Resources? = null
}
