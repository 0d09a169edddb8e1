/*
 * Builds a Retrofit GuardBackendApi from an ApiClientConfig and refuses unless the config can use
 * the network. Each createAuthApi call builds a new OkHttpClient whose interceptor adds the tenant
 * header, and uses Gson to convert bodies.
 */
package com.dorrero.guard.core.network

import com.dorrero.guard.core.auth.api.GuardBackendApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GuardApiClient(
    private val config: ApiClientConfig,
) {
    val isReady: Boolean
        get() = config.canUseNetwork

    fun createAuthApi(): GuardBackendApi {
        // Throws IllegalStateException when the config is unusable, so the requireNotNull calls
        // below cannot fail once this check passes.
        requireConfigured()
        return Retrofit.Builder()
            .baseUrl(ensureTrailingSlash(requireNotNull(config.baseUrl)))
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(TenantHeaderInterceptor(requireNotNull(config.tenantCode)))
                    .build(),
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GuardBackendApi::class.java)
    }

    fun requireConfigured() {
        check(config.canUseNetwork) {
            "Harborline API client is not configured for local network calls."
        }
    }
}

/**
 * Retrofit rejects a base URL without a trailing slash, so "x/api" becomes "x/api/" and "x/api/"
 * is left as is.
 */
private fun ensureTrailingSlash(url: String): String = if (url.endsWith("/")) url else "$url/"
