/*
 * Holds the app's runtime settings, filled from build-time constants, and tells callers whether
 * backend calls may be made.
 */
package com.dorrero.guard.core.config

import com.dorrero.guard.BuildConfig

data class AppConfig(
    val appName: String = "BravoOs Guard",
    val environmentName: String = "local",
    val backendBaseUrl: String? = null,
    val tenantCode: String? = null,
    val enableNetworkCalls: Boolean = false
) {
    /**
     * Needs a non-blank URL, a non-blank tenant code and networking switched on; a blank tenant
     * code alone makes it false.
     */
    val isBackendConfigured: Boolean
        get() = !backendBaseUrl.isNullOrBlank() && !tenantCode.isNullOrBlank() && enableNetworkCalls

    companion object {
        fun fromEnvironment(): AppConfig {
            // Blank build values become null here, so isBackendConfigured treats them as missing.
            val baseUrl = BuildConfig.DORRERO_API_BASE_URL.takeIf { it.isNotBlank() }
            val tenantCode = BuildConfig.DORRERO_TENANT_CODE.takeIf { it.isNotBlank() }

            return AppConfig(
                environmentName = BuildConfig.DORRERO_ENVIRONMENT,
                backendBaseUrl = baseUrl,
                tenantCode = tenantCode,
                enableNetworkCalls = BuildConfig.DORRERO_ENABLE_NETWORK_CALLS
            )
        }
    }
}
