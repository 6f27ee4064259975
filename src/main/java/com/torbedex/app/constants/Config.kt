/*
 * Holds process-wide URL, token and LINE settings in memory only; nothing here persists them.
 */
package com.torbedex.app.constants

object Config {
    private var baseUrl: String = ""
    private var extraUrl: String = ""
    /**
     * Starts as an empty string rather than null, although null can be stored later.
     */
    private var sessionToken: String? = ""
    private var lineOaId: String = ""

    fun getBaseUrl(): String {
        // An unset or empty base falls back to the default host.
        return if (baseUrl.isEmpty()) "https://play.example" else baseUrl
    }

    fun setBaseUrl(value: String) {
        baseUrl = value
    }

    fun getExtraUrl(): String = extraUrl

    fun setExtraUrl(value: String) {
        extraUrl = value
    }

    fun getSessionToken(): String? {
        return sessionToken
    }

    fun setSessionToken(value: String?) {
        sessionToken = value
    }

    fun setLineOaId(value: String) {
        lineOaId = value
    }

    fun buildLineUrl(lineID: String?): String {
        // A null or empty lineID falls back to the id stored by setLineOaId.
        return if (lineID.isNullOrEmpty()) {
            "line://oaMessage/$lineOaId/?"
        } else {
            "line://oaMessage/$lineID/?"
        }
    }
}
