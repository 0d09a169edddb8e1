package com.dorrero.guard.core.config

data class AppConfig(
    val appName: String = "BravoOs Guard",
    val environmentName: String = "local",
    val backendBaseUrl: String? = null,
    val tenantCode: String? = null,
    val enableNetworkCalls: Boolean = false
) {
    /**
     * True only with a non-blank URL, a non-blank tenant code and network calls enabled;
     * whitespace-only values count as missing.
     */
    val isBackendConfigured: Boolean
        get() = !backendBaseUrl.isNullOrBlank() && !tenantCode.isNullOrBlank() && enableNetworkCalls

    companion object {
        fun fromEnvironment(): AppConfig {
            // takeIf turns a blank value into null.
            val baseUrl = "https://api.guard-backend.example/".takeIf { it.isNotBlank() }
            val tenantCode = "SBBS_SAAS".takeIf { it.isNotBlank() }

            return AppConfig(
                environmentName = "production-test",
                backendBaseUrl = baseUrl,
                tenantCode = tenantCode,
                enableNetworkCalls = true
            )
        }
    }
}
