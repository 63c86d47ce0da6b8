package com.se.apps.util

import com.se.apps.data.model.AppEventModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus: publish hands an AppEventModel to every current subscriber; nothing is
 * replayed to later ones.
 */
object RxBus {

    val observable: Subject<AppEventModel> = PublishSubject.create<AppEventModel>().toSerialized()

    fun publish(event: AppEventModel) {
        observable.onNext(event)
    }

    fun listen(): Observable<AppEventModel> = observable
}
