/*
 * Runs AppVersionRepository.check against the stub backend with a controllable clock and counts
 * the /app-version requests it makes. It shows when a result comes from the cache, when force
 * bypasses the cache, and which result survives a backend outage.
 */
package com.dorrero.guard.rules

import androidx.test.core.app.ApplicationProvider
import com.dorrero.guard.GuardAppRule
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import com.dorrero.guard.core.update.AppVersionCache
import com.dorrero.guard.core.update.AppVersionPolicy
import com.dorrero.guard.core.update.AppVersionRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppVersionRepository.check with its encrypted cache, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AppVersionRepositoryTest {
    @get:Rule
    val host = GuardAppRule()

    /**
     * Milliseconds read by the repository's clock; advancing this value moves a check inside or
     * past the TTL.
     */
    private var now = 1_000L
    private val repository = AppVersionRepository(
        GuardApiClient(ApiClientConfig.fromAppConfig(AppConfig.fromEnvironment())).createAuthApi(),
        AppVersionCache(ApplicationProvider.getApplicationContext()),
        clock = { now },
    )

    private fun checks() = host.stub.requestLog().count { "/app-version" in it }

    @Test
    fun pendingUpdateIsServedFromCacheWithinTtlAndOnlyARequiredOneSurvivesOutage() = runBlocking {
        assertEquals(false, repository.check().getOrThrow().updateAvailable) // seed: installed 8 is latest
        repository.check()
        assertEquals(2, checks()) // a no-update result is never reused

        host.stub.setAppVersion(9, "2.1.0", 6)
        assertTrue(repository.check().getOrThrow().updateAvailable)
        now += AppVersionPolicy.CHECK_CACHE_TTL_MILLIS - 1
        assertTrue(repository.check().getOrThrow().fromCache)
        repository.check(force = true)
        // The four requests are the first two checks, the one that finds update 9, and the forced
        // one; the check at ttl - 1 was served from the cache.
        assertEquals(4, checks())

        host.stub.stop()
        try {
            assertTrue(repository.check(force = true).isFailure) // a cached optional update is dropped
            host.stub.resume()
            host.stub.setAppVersion(10, "3.0.0", 9)
            // With latest 10 and minimum 9 above installed 8, this result is a required update,
            // and it is what the next failed check falls back to.
            repository.check(force = true)
            host.stub.stop()
            val fallback = repository.check(force = true).getOrThrow()
            assertTrue(fallback.updateRequired && fallback.fromCache)
        } finally {
            host.stub.resume()
        }
    }
}
