package com.weldaza.fma.model

import java.util.Locale

/** The chosen location: its site id and its locale, as "en_US" or "en-US". */
data class LocationMBOSettings(val siteId: Long?, val locale: String?) {
    companion object {
        /**
         * For example, "en_US" becomes the tag "en-US".
         */
        fun getLocale(locale: String): Locale = Locale.forLanguageTag(locale.replace('_', '-'))
    }
}
