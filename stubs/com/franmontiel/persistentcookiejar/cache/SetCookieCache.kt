// Stand-in for PersistentCookieJar's SetCookieCache: in-memory cookies, one per domain|path|name.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    /**
     * Keys ignore the secure and host-only flags, which the library's own cookie identity also
     * compares.
     */
    private fun key(c: Cookie) = "${c.domain()}|${c.path()}|${c.name()}"

    fun addAll(list: Collection<Cookie>) = list.forEach { cookies[key(it)] = it }

    fun removeAll(list: Collection<Cookie>) = list.forEach { cookies.remove(key(it)) }

    fun all(): List<Cookie> = cookies.values.toList()
}
