// Stand-in for PersistentCookieJar: OkHttp CookieJar over the cache and persistor; unexpired matches only.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * The library's jar also offers clear and clearSession; this stub has neither.
 */
class PersistentCookieJar(
    private val cache: SetCookieCache,
    private val persistor: SharedPrefsCookiePersistor
) : CookieJar {
    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val (expired, live) = cache.all().partition { it.expiresAt() < System.currentTimeMillis() }
        cache.removeAll(expired)
        persistor.removeAll(expired)
        return live.filter { it.matches(url) }
    }
}
