/*
 * Holds the backend URL, tenant code and network flag copied from AppConfig, and derives whether
 * network calls may be made.
 */
package com.dorrero.guard.core.network

import com.dorrero.guard.core.config.AppConfig

data class ApiClientConfig(
    val baseUrl: String?,
    val tenantCode: String?,
    val networkCallsEnabled: Boolean,
) {
    /**
     * All three must hold, so a tenantCode of "  " or a null baseUrl gives false even when the
     * flag is on.
     */
    val canUseNetwork: Boolean
        get() = networkCallsEnabled &&
            baseUrl.isNullOrBlank().not() &&
            tenantCode.isNullOrBlank().not()

    companion object {
        fun fromAppConfig(appConfig: AppConfig): ApiClientConfig {
            return ApiClientConfig(
                baseUrl = appConfig.backendBaseUrl,
                tenantCode = appConfig.tenantCode,
                networkCallsEnabled = appConfig.enableNetworkCalls,
            )
        }
    }
}
