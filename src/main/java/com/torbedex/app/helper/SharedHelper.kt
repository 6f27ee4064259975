/*
 * Reads and writes app settings, account JSON, channels, codes and tokens in one private
 * SharedPreferences file. Getters fall back to fixed defaults or to null, and every write goes
 * through saveString.
 */
package com.torbedex.app.helper

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jetthai.library.model.AccountBean
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.model.Account

object SharedHelper {
    /**
     * The file is opened once, on first access, so BaseApplication.context must be ready by then.
     */
    private val prefs: SharedPreferences = BaseApplication.context
        .getSharedPreferences("com.th1games.fcKEYSTORE_SETTING", Context.MODE_PRIVATE)

    fun getAccount(): Account? {
        val account = getString("PREF_KEY_ACCOUNT", null) ?: return null
        // The account is saved from an AccountBean but read back as an Account, and Gson matches
        // the two classes by JSON field names.
        return Gson().fromJson(account, Account::class.java)
    }

    fun saveAccount(value: AccountBean?) {
        // A null account leaves the stored one unchanged.
        value?.let {
            saveString("PREF_KEY_ACCOUNT", Gson().toJson(it))
        }
    }

    fun saveChannel(channel: String, subchannel: String) {
        saveString("com.th1games.fcCHANNEL", channel)
        saveString("com.th1games.fcSUBCHANNEL", subchannel)
    }

    fun getReferralCode(): String {
        return getString("com.th1games.fcreferralCode", null) ?: ""
    }

    fun getChannel(): String {
        // Falls back to "official" when nothing is saved, whereas getRawChannel returns null,
        // which lets callers tell an unset channel apart.
        return getString("com.th1games.fcCHANNEL", null) ?: "official"
    }

    fun getRawChannel(): String? {
        return getString("com.th1games.fcCHANNEL", null)
    }

    fun getFriendCode(): String {
        return getString("com.th1games.fcfriendCode", null) ?: ""
    }

    fun getPwaVersion(): String {
        return getString("com.th1games.fc_PWAVERSION", null) ?: ""
    }

    fun getString(key: String?, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }

    fun getSubChannel(): String {
        // Falls back to "pwa" when no subchannel was saved.
        return getString("com.th1games.fcSUBCHANNEL", null) ?: "pwa"
    }

    fun getRawSubChannel(): String? {
        return getString("com.th1games.fcSUBCHANNEL", null)
    }

    fun saveAccountJson(value: String?) {
        // Passing null removes the key, after which getAccount returns null.
        saveString("PREF_KEY_ACCOUNT", value)
    }

    fun setReferralCode(code: String?) {
        saveString("com.th1games.fcreferralCode", code)
    }

    fun setFriendCode(code: String?) {
        saveString("com.th1games.fcfriendCode", code)
    }

    fun setRefreshToken(token: String?) {
        saveString("refreshToken", token)
    }

    fun saveString(key: String?, value: String?) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putString(key, value).apply()
    }

    fun setUserToken(token: String?) {
        saveString("userToken", token)
    }

    fun setPwaVersion(value: String) {
        saveString("com.th1games.fc_PWAVERSION", value)
    }
}
