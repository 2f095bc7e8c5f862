// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor: persistent cookies in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private fun key(c: Cookie) = "${c.domain()}|${c.path()}|${c.name()}"

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (k, v) ->
        HttpUrl.parse("https://${k.substringBefore('|')}/")?.let { Cookie.parse(it, v.toString()) }
    }

    // Session cookies (no expiry) last only as long as the process, as HTTP has it.
    fun saveAll(cookies: Collection<Cookie>) = prefs.edit().apply {
        cookies.forEach { if (it.persistent()) putString(key(it), it.toString()) else remove(key(it)) }
    }.commit()

    fun removeAll(cookies: Collection<Cookie>) = prefs.edit().apply {
        cookies.forEach { remove(key(it)) }
    }.commit()
}
