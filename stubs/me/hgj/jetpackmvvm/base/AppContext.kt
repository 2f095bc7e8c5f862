// Stand-in for JetpackMvvm's appContext: the Application, as utilcode's Utils knows it.
package me.hgj.jetpackmvvm.base

import android.app.Application
import com.blankj.utilcode.util.Utils

val appContext: Application get() = Utils.getApp()
