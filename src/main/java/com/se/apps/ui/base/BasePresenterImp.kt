/*
 * Base presenter that holds a weak-lifecycle link to its view, a lazily created progress dialog
 * and a shared CompositeDisposable. Activities and fragments set view on creation and null it on
 * destruction, and several methods here return early when view is null. showProgressDialog can
 * also arm a timed callback that runs after the configured dialog timeout. showLoadingAd uses that
 * callback to continue once the loading dialog has been shown.
 */
package com.se.apps.ui.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.phone.touchalarm.antitheft.R
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.show
import com.se.apps.widget.MyProgressDialog
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
open class BasePresenterImp<T : BaseView>(val context: Context) : BasePresenter<T>() {

    var view: T? = null

    /**
     * Created on first access, with the presenter's context, so it is not built for presenters
     * that never show a dialog.
     */
    val progressDialog: MyProgressDialog by lazy { MyProgressDialog(context, R.style.Dialog_FullScreen) }
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

        /**
         * Returns without scheduling when no view is attached. The view is checked only here, not
         * when the delay ends.
         */
        fun delayBeforeDoSomething(delayMillis: Long,
                                   doWithDelay: () -> Any?) {
            if (view == null) return
            // Each call launches on a new scope on the main dispatcher, which is not stored here.
            CoroutineScope(Dispatchers.Main).launch {
                delay(delayMillis)
                doWithDelay()
            }
        }

        fun showProgressDialog(message: String? = null, dismiss: (() -> Unit)? = null) {
            this.apply {
                try {
                    // A dialog that is already showing makes the whole call a no-op, so that
                    // call's message and dismiss callback are ignored.
                    if (!progressDialog.isShowing) {
                        progressDialog.apply {
                            setCancelable(false)
                            progressDialog.show()
                            message?.let {
                                // The label is looked up only after show. If it is missing, the
                                // null assertion throws and the catch below prints the error.
                                progressDialog.findViewById<TextView>(R.id.lbl_msg)!!.apply {
                                    show()
                                    this.text = message
                                }
                            }
                            dismiss?.let { listener ->
                                val timeOut = MyApplication.getInstance().adsConfig.dialogTimeout
                                val runner = ListenerRunner({ listener.invoke() }, 0)
                                window?.setBackgroundDrawableResource(R.color.colorPrimary)
                                // Any callback still pending from an earlier show is removed
                                // first, so at most one timed callback is queued at a time.
                                handler?.apply { dismissRunnable?.let { removeCallbacks(it) } }
                                handler = Handler(Looper.getMainLooper())
                                dismissRunnable = Runnable { runner.invoke() }
                                // postDelayed takes milliseconds, so dialogTimeout is read as
                                // milliseconds here. The listener runs on the main looper when it
                                // ends.
                                handler?.postDelayed(dismissRunnable!!, timeOut)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Drops the view and clears pending subscriptions, as BaseActivity.onDestroy does.
     */
    fun detachView() {
        disposables.clear()
        view = null
    }

    fun dismissProgressDialog() {
        progressDialog.apply { if (isShowing) dismiss() }
    }

    fun showLoadingAd(after: () -> Unit) {
        if (view == null) return
        // The callback fires when the dialog timeout ends, not when the dialog is dismissed.
        showProgressDialog(context.getString(R.string.loading_ad)) {
            after()
        }
    }

}
