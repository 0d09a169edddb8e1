/*
 * OkHttp interceptor that sets an x-tenant-code header on every outgoing request, replacing any
 * value already present.
 */
package com.dorrero.guard.core.network

import okhttp3.Interceptor
import okhttp3.Response

class TenantHeaderInterceptor(
    private val tenantCode: String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests are immutable, so a rebuilt copy carries the header onward.
        val request = chain.request()
            .newBuilder()
            .header("x-tenant-code", tenantCode)
            .build()
        return chain.proceed(request)
    }
}
