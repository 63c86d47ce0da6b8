package com.se.apps.data.interactor

/**
 * Root of the interactors. getInstance gives the one shared instance of a class, built with its
 * no-argument constructor on first use, so every interactor sees the same helper.
 */
open class BaseInteractor {

    companion object {
        val instances = HashMap<Class<*>, Any>()
    }

    inline fun <reified T : Any> getInstance(): T = synchronized(instances) {
        instances.getOrPut(T::class.java) { T::class.java.getDeclaredConstructor().newInstance() } as T
    }
}
