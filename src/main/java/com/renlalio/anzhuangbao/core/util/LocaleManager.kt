/*
 * Stores a language tag in private SharedPreferences and builds contexts that use it. setLanguage
 * only saves the tag. The change shows once applyLanguage runs for a new base context, as when an
 * activity is recreated or started.
 */
package com.renlalio.anzhuangbao.core.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the language the page chose (a tag such as en or zh-CN) in the app's preferences.
 */
object LocaleManager {
    private const val PREFS = "locale"
    private const val KEY_LANGUAGE = "language"

    fun setLanguage(context: Context, lang: String) {
        prefs(context).edit().putString(KEY_LANGUAGE, lang).apply()
    }

    /** Returns a context whose resources use the stored language; with none stored, the context itself. */
    fun applyLanguage(context: Context): Context {
        val lang = prefs(context).getString(KEY_LANGUAGE, null) ?: return context
        val config = Configuration(context.resources.configuration)
        // forLanguageTag reads zh-CN as language zh and region CN.
        config.setLocale(Locale.forLanguageTag(lang))
        return context.createConfigurationContext(config)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
