/*
 * Registers this device's push token with the Guard backend and can unregister the device,
 * implementing GuardPushTokenRegistrarPort. registerCurrentToken gets a token from the injectable
 * tokenProvider, which by default waits on FirebaseMessaging's token task. It then hands the token
 * to registerToken, which sends it with the build's version code and name in up to three attempts.
 * Backend call failures are logged by exception class name only and are not rethrown.
 */
package com.dorrero.guard.core.notifications

import android.util.Log
import com.dorrero.guard.BuildConfig
import com.google.firebase.messaging.FirebaseMessaging
import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.DeviceRegistrationRequestDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class GuardPushTokenRegistrar(
    private val api: GuardBackendApi,
    private val tokenProvider: suspend () -> String? = { FirebaseMessaging.getInstance().awaitToken() },
) : GuardPushTokenRegistrarPort {
    override suspend fun registerCurrentToken(authorization: String) {
        // A null or blank token ends the call quietly, with no backend request and no log.
        val token = tokenProvider().orEmpty().takeIf { it.isNotBlank() } ?: return
        registerToken(authorization, token)
    }

    suspend fun registerToken(
        authorization: String,
        token: String,
    ) {
        // Example: attempt 1 fails and waits 1000 ms, attempt 2 fails and waits 2000 ms, attempt 3
        // fails and the method returns normally without telling the caller.
        repeat(MAX_REGISTRATION_ATTEMPTS) { retryAttempt ->
            val attempt = retryAttempt + 1
            runCatching {
                api.registerDevice(
                    authorization = authorization,
                    request = DeviceRegistrationRequestDto(
                        pushToken = token,
                        appVersionCode = BuildConfig.VERSION_CODE,
                        appVersionName = BuildConfig.VERSION_NAME,
                    ),
                )
            }.onSuccess {
                // Because onSuccess is inline, this return leaves registerToken itself and skips
                // the remaining attempts.
                return
            }.onFailure { throwable ->
                Log.w(TAG, "Guard push token registration failed: ${throwable::class.java.simpleName}")
                // Linear back-off between attempts, none after the last one.
                if (attempt < MAX_REGISTRATION_ATTEMPTS) {
                    delay(attempt * 1_000L)
                }
            }
        }
    }

    // Makes a single attempt with no retry, unlike registration.
    override suspend fun unregisterCurrentDevice(authorization: String) {
        runCatching {
            api.unregisterDevice(authorization = authorization)
        }.onFailure { throwable ->
            Log.w(TAG, "Guard push token unregister failed: ${throwable::class.java.simpleName}")
        }
    }

    private companion object {
        const val MAX_REGISTRATION_ATTEMPTS = 3
        const val TAG = "BravoOsPatrolPush"
    }
}

// Resolves to null when the token cannot be fetched.
private suspend fun FirebaseMessaging.awaitToken(): String? = suspendCancellableCoroutine { continuation ->
    token.addOnSuccessListener { token ->
        if (continuation.isActive) continuation.resume(token)
    }.addOnFailureListener {
        // Turning a failure into null makes registerCurrentToken skip registration instead of
        // throwing.
        if (continuation.isActive) continuation.resume(null)
    }
}
