// Stand-in for the JPush SDK's JCommonService and JPushMessageService (push intents -> callbacks).
package cn.jpush.android.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

/**
 * Only four callbacks exist here, all empty by default; the SDK's class also has others, such as
 * onConnected and onNotifyMessageDismiss.
 */
open class JPushMessageService : Service() {
    open fun onMessage(context: Context?, message: CustomMessage?) {}
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onRegister(context: Context?, registrationId: String?) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationMessage().apply {
            notificationExtras = intent?.getStringExtra("cn.jpush.android.EXTRA")
        }
        when (intent?.action) {
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> onNotifyMessageOpened(this, notification)
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> onNotifyMessageArrived(this, notification)
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> onMessage(this, CustomMessage().apply {
                message = intent?.getStringExtra("cn.jpush.android.MESSAGE")
            })
            "cn.jpush.android.intent.REGISTRATION" -> onRegister(this, JPushInterface.getRegistrationID(this))
        }
        return START_NOT_STICKY
    }
}
