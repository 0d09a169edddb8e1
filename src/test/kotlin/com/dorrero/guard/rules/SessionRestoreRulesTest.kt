package com.dorrero.guard.rules

import androidx.test.core.app.ApplicationProvider
import com.dorrero.guard.GuardAppRule
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.EnabledGuardModules
import com.dorrero.guard.core.auth.model.GuardAppPolicy
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.model.EmployeeId
import com.dorrero.guard.core.navigation.RestoreDestination
import com.dorrero.guard.core.navigation.SessionRestoreDecider
import com.dorrero.guard.core.navigation.SessionRestoreResult
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** BackendAuthRepository.restoreSessionResult against the stub backend, and SessionRestoreDecider. */
@RunWith(RobolectricTestRunner::class)
class SessionRestoreRulesTest {
    @get:Rule
    val host = GuardAppRule()

    private val storage = EncryptedTokenStorage(ApplicationProvider.getApplicationContext())
    private val repository = BackendAuthRepository(
        GuardApiClient(ApiClientConfig.fromAppConfig(AppConfig.fromEnvironment())).createAuthApi(),
        storage,
    )

    private fun refreshes() = host.stub.requestLog().count { "/auth/refresh" in it }

    @Test
    fun restoreRefreshesAnExpiredAccessTokenOnceAndEndsExpiredOrOfflineSessions() = runBlocking {
        assertEquals(SessionRestoreResult.NoStoredTokens, repository.restoreSessionResult())
        repository.login("EMP-100234", "Guard#2024")
        val signedIn = storage.read()

        host.stub.expireAccessTokens("EMP-100234")
        // Two restores racing on the same stale token share one refresh (the stub rotates the refresh token).
        val results = List(2) { async { repository.restoreSessionResult() } }.awaitAll()
        results.forEach { assertTrue(it is SessionRestoreResult.Restored) }
        assertEquals(1, refreshes())
        assertNotEquals(signedIn, storage.read())

        host.stub.stop()
        try {
            assertEquals(SessionRestoreResult.NetworkUnavailable, repository.restoreSessionResult())
            assertNotNull(storage.read())
        } finally {
            host.stub.resume()
        }

        host.stub.expireSessions("EMP-100234")
        assertEquals(SessionRestoreResult.SessionExpired, repository.restoreSessionResult())
        assertNull(storage.read())

        repository.login("EMP-100235", "Welcome#1")
        val reset = repository.restoreSessionResult() as SessionRestoreResult.Restored
        assertEquals(RestoreDestination.PasswordResetRequired, SessionRestoreDecider.destination(reset))
    }

    @Test
    fun deciderRanksPasswordResetOverForcedUpdateOverDisabledModule() {
        fun restored(reset: Boolean, policy: GuardAppPolicy) = SessionRestoreDecider.destination(
            SessionRestoreResult.Restored(
                AuthSession(
                    employeeId = EmployeeId("EMP-100234"), userCode = "USR-100234", displayName = "A", status = "active",
                    assignedSite = null, currentShift = null, attendance = null, modules = EnabledGuardModules(true, true, true, true),
                    policy = policy, passwordResetRequired = reset, isAuthenticated = true,
                ),
            ),
        )
        assertEquals(RestoreDestination.PasswordResetRequired, restored(true, GuardAppPolicy(false, true)))
        assertEquals(RestoreDestination.ForceUpdate, restored(false, GuardAppPolicy(false, true)))
        assertEquals(RestoreDestination.ModuleDisabled, restored(false, GuardAppPolicy(false, false)))
        assertEquals(RestoreDestination.Home, restored(false, GuardAppPolicy(true, false)))
        assertEquals(
            listOf(RestoreDestination.Login, RestoreDestination.Login, RestoreDestination.StayOnBootstrap),
            listOf(SessionRestoreResult.NoStoredTokens, SessionRestoreResult.SessionExpired, SessionRestoreResult.NetworkUnavailable)
                .map(SessionRestoreDecider::destination),
        )
    }
}
