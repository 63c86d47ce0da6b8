package com.se.apps.data.interactor

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.se.apps.ui.base.BaseActivity

/**
 * Construction does not touch Remote Config; the instance is fetched lazily on first use.
 */
class FirebaseRemoteInteractor(ctx: BaseActivity) : BaseInteractor() {

    val remoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    fun fetchRemoteConfig(activity: BaseActivity, onComplete: () -> Unit) {
        remoteConfig.run {
            // onComplete runs on success and failure alike, and the listener is scoped to activity
            // and dropped when it stops.
            fetchAndActivate().addOnCompleteListener(activity) { onComplete() }
                .addOnSuccessListener {}.addOnFailureListener {}
        }
    }

}
