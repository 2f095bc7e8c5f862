/*
 * Receives push events from the JPush SDK, and only the opened-notification callback adds
 * behaviour beyond the SDK defaults. When a user taps a notification, it clears the launcher badge
 * and brings up BrowserActivity with the notification extras. If that activity is already in the
 * back stack, it is brought forward and the extras go to it as a BrowserEvent on the
 * application-scoped event bus. Otherwise a fresh activity is started with the extras in its
 * intent.
 */
package com.solnovia.waterAffairs.service

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService

import com.evnonix.eventbus.core.EventBusCore
import com.evnonix.eventbus.store.ApplicationScopeViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.solnovia.waterAffairs.App
import com.solnovia.waterAffairs.ext.BrowserEvent
import com.solnovia.waterAffairs.postal.BrowserActivity
import com.solnovia.waterAffairs.utils.AppConstants

class JPushBackService : JPushMessageService() {
    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        // Resets the app icon badge count to zero once the user has acted on a notification.
        JPushInterface.setBadgeNumber(App.myApp, 0)
        try {
            // An existing BrowserActivity cannot read a new intent's extras here, so that case
            // uses the event bus instead.
            if(ActivityUtils.isActivityExistsInStack(BrowserActivity::class.java)){
                ActivityUtils.startActivity(BrowserActivity::class.java)
                val browserEvent = BrowserEvent(message?.notificationExtras)
                val store = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(
                    EventBusCore::class.java
                )
                // Posted under the event class's full name, so any receiver has to observe that
                // same key.
                store.postEvent(BrowserEvent::class.java.name, browserEvent, 0)
            }else{
                // With no BrowserActivity on the stack, the extras travel inside the start intent
                // under the browserEvent key.
                val intent = Intent(context, BrowserActivity::class.java)
                intent.putExtra(AppConstants.browserEvent, message?.notificationExtras)
                ActivityUtils.startActivity(intent)
            }

        }catch (e:Throwable){

        }

    }

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
    }
}
