/*
 * Returns the location settings stored in preferences, read fresh on each call.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.Application
import com.weldaza.fma.model.LocationMBOSettings

class GetSiteSettings {
    suspend operator fun invoke(): LocationMBOSettings = Application.instance().settings().location()
}
