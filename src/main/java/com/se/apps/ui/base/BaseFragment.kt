package com.se.apps.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.se.apps.util.CommonUtil

/**
 * Fragment counterpart of BaseActivity. The presenter lives from onCreate, and views are bound in
 * onCreateView, which also hands the presenter its view again after onDestroyView dropped it.
 */
abstract class BaseFragment<V : BaseView, P : BasePresenterImp<V>, VB : ViewBinding> : Fragment(), BaseView {

    lateinit var parentActivity: AppCompatActivity
    lateinit var presenter: P

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        parentActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = this.createPresenter()
        presenter.view = this.createView()
    }

    abstract fun createPresenter(): P

    abstract fun createView(): V

    private var binding: VB? = null
    abstract fun createBinding(): VB

    abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = createBinding()
        presenter.view = this.createView()
        return binding!!.root
    }

    /**
     * initViews runs before keyboard dismissal is attached to the fragment's root view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
        CommonUtil.attachKeyboardDismiss(parentActivity, view)
    }

    override fun onDestroyView() {
        // Tied to the view, not the fragment: subscriptions are cleared and the view and its
        // binding are dropped whenever the view is destroyed.
        presenter.disposables.clear()
        presenter.view = null
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
