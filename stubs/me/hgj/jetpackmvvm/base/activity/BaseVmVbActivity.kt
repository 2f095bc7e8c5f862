// Stand-in for JetpackMvvm's BaseVmVbActivity: VM and view binding made from the subclass's type arguments.
package me.hgj.jetpackmvvm.base.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType

abstract class BaseVmVbActivity<VM : BaseViewModel, VB : ViewBinding> : AppCompatActivity() {
    lateinit var mViewModel: VM
    lateinit var mViewBind: VB

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun showLoading(message: String)
    abstract fun dismissLoading()
    abstract fun createObserver()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = generateSequence<Class<*>>(javaClass) { it.superclass }
            .map { it.genericSuperclass }
            .first { it is ParameterizedType && it.rawType == BaseVmVbActivity::class.java }
            .let { (it as ParameterizedType).actualTypeArguments }
        mViewModel = ViewModelProvider(this)[args[0] as Class<VM>]
        mViewBind = (args[1] as Class<*>).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(mViewBind.root)
        // Nothing here calls showLoading or dismissLoading, unlike the library, which calls them
        // from the view model's loading events.
        initView(savedInstanceState)
        createObserver()
    }
}
