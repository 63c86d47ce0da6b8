/*
 * Base activity that owns a presenter and a view binding, and keeps both tied to the activity
 * lifecycle. onCreate creates the presenter, then the view it reports to, then the binding, and
 * calls the subclass's initViews last, so all three are ready inside it. onDestroy clears the
 * presenter's subscriptions and drops its view. attachBaseContext wraps every activity's context
 * in the app's chosen language before anything is inflated. It also provides toolbar and
 * system-bar helpers.
 */
package com.se.apps.ui.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.viewbinding.ViewBinding
import com.phone.touchalarm.antitheft.R
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.attachLocale
import java.util.Locale

abstract class BaseActivity<V : BaseView, P : BasePresenterImp<V>, VB : ViewBinding> : AppCompatActivity(), BaseView {

        /**
         * An onBack of null leaves the toolbar without a navigation icon. A titleRes of null
         * leaves the title and the text colours untouched.
         */
        fun setupToolbar(toolbar: Toolbar, titleRes: Any? = null, onBack: (() -> Unit)? = null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            onBack?.apply {
                toolbar.setNavigationIcon(R.drawable.ic_back)
                toolbar.setNavigationOnClickListener { this.invoke() }
            }
            titleRes?.let {
                // Resolves the title in order: a String as is, another CharSequence via toString,
                // an Int as a string resource id, and anything else via toString. For example, 42
                // is read as a resource id, not shown as the text "42".
                val title = if (it is String) it
                else if (it is CharSequence) it.toString()
                else if (it is Int) getString(it)
                else it.toString()

                toolbar.title = title

                // Only direct TextView children are recoloured, and this runs after the title is
                // set, so the title's TextView is among them.
                toolbar.children.forEach { view ->
                    if (view is TextView) {
                        view.setTextColor(ContextCompat.getColor(view.context, R.color.textColorPrimary))
                    }
                }
            }
        }


    lateinit var presenter: P

    /**
     * Gives code inside the class, including lambdas, a reference typed as the base activity.
     */
    val self: BaseActivity<*, *, *> by lazy { this }

    abstract fun createPresenter(): P

    abstract fun createView(): V

    abstract fun createBinding(): VB
    lateinit var binding: VB


    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = this.createPresenter()
        // The presenter must exist before its view is set. onDestroy sets that view back to null.
        presenter.view = this.createView()
        binding = createBinding()
        setContentView(binding.root)
        val content = findViewById<View>(android.R.id.content) as? ViewGroup
        // Targets the first child of the content frame, which is the binding root just set.
        CommonUtil.attachKeyboardDismiss(self, content?.getChildAt(0))
        initViews()
    }

    override fun onDestroy() {
        presenter.disposables.clear()
        // Cleared before super.onDestroy, so pending subscriptions and the presenter stop reaching
        // this activity.
        presenter.view = null
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The process language is read here, before the selected language is applied to the
        // context.
        // The device language stays in defaultLanguage, set when the settings load.
        MyApplication.getInstance().settings.actualAppLanguage = Locale.getDefault().language
        // A null newBase stays null and is passed to super as is.
        var context = newBase
        MyApplication.getInstance().apply {
            context = context?.let { this@BaseActivity.attachLocale(it, this.settings.appLanguage) }
        }

        super.attachBaseContext(context)
    }


    fun hideSystemBars() {
        window.apply {
            // From API R the window insets controller hides the navigation bar. Older versions set
            // the deprecated immersive-sticky visibility flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                decorView.windowInsetsController?.let { controller ->
                    WindowInsetsHelper.applySwipeBarsBehavior(controller)
                    controller.hide(android.view.WindowInsets.Type.navigationBars())
                }
            } else {
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility = (
                        android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }

    }

}
