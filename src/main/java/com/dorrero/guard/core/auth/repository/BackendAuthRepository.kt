package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.ChangePasswordRequestDto
import com.dorrero.guard.core.auth.dto.LoginRequestDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.location.GuardLocationProvider
import com.dorrero.guard.core.navigation.SessionRestoreResult
import com.dorrero.guard.core.notifications.GuardPushTokenRegistrarPort
import kotlinx.coroutines.sync.Mutex
import retrofit2.HttpException
import java.io.IOException

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
    private val locationProvider: GuardLocationProvider? = null,
    private val pushTokenRegistrar: GuardPushTokenRegistrarPort? = null
) : AuthRepository {
    private val refreshMutex = Mutex()

    override suspend fun login(
        username: String,
        password: String
    ): AuthSession {
        val loginData = try {
            api.login(
                LoginRequestDto(
                    employeeId = username.trim().uppercase(),
                    password = password
                )
            ).data
        } catch (error: Throwable) {
            // Raw network or HTTP errors never leave login; they are always converted by
            // toSafeLoginFailure.
            throw error.toSafeLoginFailure()
        }
        val tokens = AuthTokens(
            accessToken = loginData.accessToken,
            refreshToken = loginData.refreshToken
        )
        // Tokens are saved before the reset check so that changePassword can read them back for a
        // session that still needs a new password.
        tokenStorage.save(tokens)
        if (loginData.user.passwordResetRequired) {
            // No bootstrap until the new password is set.
            return loginData.user.toPasswordResetRequiredSession()
        }
        // Push registration runs only for sessions that need no password reset.
        registerPushTokenIfAvailable(tokens)
        return try {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        } catch (error: Throwable) {
            // Tokens the backend will not accept again are dropped before failing.
            if (error.isUnrecoverableAuthFailure()) {
                tokenStorage.clear()
            }
            throw error.toSafeBootstrapFailure()
        }
    }

    override suspend fun restoreSession(): AuthSession? {
        // Every outcome except Restored becomes null, so callers needing the reason must use
        // restoreSessionResult.
        return when (val result = restoreSessionResult()) {
            is SessionRestoreResult.Restored -> result.session
            else -> null
        }
    }

    @Throws(AuthUserVisibleException::class)
    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String
    ): AuthSession {
        // Missing stored tokens give the same message as bad credentials.
        val tokens = tokenStorage.read()
            ?: throw AuthUserVisibleException("Invalid Employee ID or password.")
        try {
            api.changePassword(
                authorization = bearerHeader(tokens),
                request = ChangePasswordRequestDto(currentPassword, newPassword)
            )
        } catch (error: Throwable) {
            throw error.toSafeLoginFailure()
        }
        return try {
            // Bootstrap reuses the tokens read before the change; no new tokens are fetched here.
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        } catch (error: Throwable) {
            throw error.toSafeBootstrapFailure()
        }
    }

    suspend fun restoreSessionResult(): SessionRestoreResult {
        val initialTokens = tokenStorage.read() ?: return SessionRestoreResult.NoStoredTokens
        return try {
            SessionRestoreResult.Restored(restoreSessionFromTokens(initialTokens))
        } catch (error: Throwable) {
            // A 401 is handed to restoreAfterUnauthorized, and its result is returned as is.
            if (error is HttpException && error.code() == 401) {
                return restoreAfterUnauthorized(initialTokens)
            }
            if (error is HttpException && error.code() == 426) {
                SessionRestoreResult.ForceUpdateRequired
            } else if (error is HttpException && error.code() == 403) {
                SessionRestoreResult.ModuleDisabled
            } else if (error is IOException) {
                SessionRestoreResult.NetworkUnavailable
            } else {
                SessionRestoreResult.NetworkUnavailable
            }
        }
    }

}
