package com.se.apps.ui.base

/**
 * Root of the presenters; T is the view contract the presenter talks to.
 */
abstract class BasePresenter<T : BaseView>
