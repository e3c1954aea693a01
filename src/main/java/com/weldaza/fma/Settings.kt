/*
 * Maps the chosen location to and from shared preferences under two keys.
 */
package com.weldaza.fma

import android.content.SharedPreferences
import com.weldaza.fma.model.LocationMBOSettings

/** The app's stored settings. */
class Settings(private val preferences: SharedPreferences) {
    fun location() = LocationMBOSettings(
        siteId = if (preferences.contains(SITE_ID)) preferences.getLong(SITE_ID, 0) else null,
        locale = preferences.getString(LOCALE, null),
    )

    fun setLocation(location: LocationMBOSettings) {
        val editor = preferences.edit().putString(LOCALE, location.locale)
        // A null site id removes the key so that location() reads null again; apply saves in the
        // background.
        if (location.siteId == null) editor.remove(SITE_ID) else editor.putLong(SITE_ID, location.siteId)
        editor.apply()
    }

    private companion object {
        const val SITE_ID = "location.siteId"
        const val LOCALE = "location.locale"
    }
}
