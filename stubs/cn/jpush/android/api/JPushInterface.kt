// Stand-in for the JPush SDK's JPushInterface, CustomMessage, NotificationMessage (no push service here).
package cn.jpush.android.api

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import java.util.UUID

object JPushInterface {
    private const val KEY = "registrationId"
    var badgeNumber = 0
        private set

    private fun prefs(context: Context?) = (context ?: Utils.getApp()).getSharedPreferences("jpush", Context.MODE_PRIVATE)

    /**
     * In this stub, init only stores a random ID in SharedPreferences when none is there; the
     * SDK's init starts its push service and receives the ID from its servers.
     */
    @JvmStatic
    fun init(context: Context) {
        if (getRegistrationID(context).isEmpty()) {
            prefs(context).edit().putString(KEY, UUID.randomUUID().toString().replace("-", "").take(19)).commit()
        }
    }

    @JvmStatic
    fun getRegistrationID(context: Context?): String = prefs(context).getString(KEY, null) ?: ""

    @JvmStatic
    fun setDebugMode(debug: Boolean) {}

    @JvmStatic
    fun setBadgeNumber(context: Context, number: Int) { badgeNumber = number }

    @JvmStatic
    fun isNotificationEnabled(context: Context): Int =
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 1 else 0

    @JvmStatic
    fun requestRequiredPermission(activity: Activity) {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
        }
    }
}

class CustomMessage {
    @JvmField var message: String? = null
}

class NotificationMessage {
    @JvmField var notificationExtras: String? = null
}
