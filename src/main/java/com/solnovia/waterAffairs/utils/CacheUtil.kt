/*
 * Persists small string values in two stores: token, user name, car number and area go to the
 * default MMKV instance under fixed keys, while saveData, getData and clearData use a
 * SharedPreferences file named after the key itself, holding one value per file.
 */
package com.solnovia.waterAffairs.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mmkv.MMKV

object CacheUtil {

    fun setUserToken(token: String) {
        MMKV.defaultMMKV().encode("token", token)
    }

    fun getUserToken(): String? = MMKV.defaultMMKV().decodeString("token")

    fun setUserName(name: String) {
        MMKV.defaultMMKV().encode("userName", name)
    }

    fun getUserName(): String? = MMKV.defaultMMKV().decodeString("userName")

    var userCarNum: String?
        get() = MMKV.defaultMMKV().decodeString("userCarNum")
        set(userCarNum) {
            MMKV.defaultMMKV().encode("userCarNum", userCarNum)
        }
    var userArea: String?
        get() = MMKV.defaultMMKV().decodeString("userArea")
        set(userArea) {
            MMKV.defaultMMKV().encode("userArea", userArea)
        }
    //存
    fun saveData(context: AppCompatActivity, key: String, info: String) {
        val sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.putString(key, info)
        edit.apply()
    }

    //取
    fun getData(context: AppCompatActivity, key: String): String {
        val sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // Yields an empty string when nothing is stored, so callers cannot tell a missing value
        // from a stored empty one.
        return sharedPreferences.getString(key, "") ?: ""
    }

    //删除
    fun clearData(context: AppCompatActivity, key: String) {
        val sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        // Clears the whole file named by key; since saveData writes only that key there, this
        // removes just that value.
        edit.clear().apply()
    }
}
