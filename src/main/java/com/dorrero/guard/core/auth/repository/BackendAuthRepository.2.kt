package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.RefreshRequestDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.navigation.SessionRestoreResult
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
) : AuthRepository {
    private val refreshMutex = Mutex()

    private suspend fun restoreAfterUnauthorized(staleTokens: AuthTokens): SessionRestoreResult =
        runCatching {
            val refreshedTokens = refreshStoredTokens(staleTokens)
            restoreSessionFromTokens(refreshedTokens)
        }.fold(
            onSuccess = { SessionRestoreResult.Restored(it) },
            onFailure = { throwable ->
                when {
                    throwable is HttpException && throwable.code() == 426 -> SessionRestoreResult.ForceUpdateRequired
                    throwable is HttpException && throwable.code() == 403 -> SessionRestoreResult.ModuleDisabled
                    throwable is StoredRefreshTokenUnavailable ||
                        (throwable is HttpException && throwable.code() == 401) -> {
                            // Stored tokens are cleared only on this branch; 426 and 403 keep
                            // them.
                            tokenStorage.clear()
                            SessionRestoreResult.SessionExpired
                        }
                    throwable is IOException -> SessionRestoreResult.NetworkUnavailable
                    else -> SessionRestoreResult.NetworkUnavailable
                }
            },
        )

    private suspend fun restoreSessionFromTokens(tokens: AuthTokens): AuthSession {
        val me = api.me(bearerHeader(tokens)).data
        // A pending password reset skips bootstrap and push registration.
        if (me.user.passwordResetRequired) return me.user.toPasswordResetRequiredSession()
        val session = api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        registerPushTokenIfAvailable(tokens)
        return session
    }

    private suspend fun refreshStoredTokens(staleTokens: AuthTokens): AuthTokens {
        // A null or blank refresh token fails before any lock or network call and ends as
        // SessionExpired.
        val refreshToken = staleTokens.refreshToken?.takeIf { it.isNotBlank() }
            ?: throw StoredRefreshTokenUnavailable()
        return refreshMutex.withLock {
            // Reading storage under the lock lets callers that waited on the same stale token
            // reuse the tokens saved by the first refresh instead of refreshing again.
            val current = tokenStorage.read() ?: throw StoredRefreshTokenUnavailable()
            // The stored tokens were already replaced by another refresh.
            if (current.accessToken != staleTokens.accessToken) return@withLock current
            val refreshed = api.refresh(RefreshRequestDto(refreshToken)).data
            // Saving before the lock is released makes the new access token visible to the next
            // waiter's comparison.
            AuthTokens(refreshed.accessToken, refreshed.refreshToken).also { tokenStorage.save(it) }
        }
    }
}
