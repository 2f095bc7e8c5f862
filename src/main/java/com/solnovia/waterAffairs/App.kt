/*
 * Application class that enables multidex when its base context attaches and exposes its running
 * instance through a static field.
 */
package com.solnovia.waterAffairs

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class App : MultiDexApplication() {

    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws.
         */
        lateinit var myApp: App
    }

    override fun onCreate() {
        super.onCreate()

        myApp = this
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

}
