/*
 * Unit tests for the pure update rules. evaluate returns a (required, available) pair from build
 * numbers. shouldCheck and shouldUseCachedState decide when a cached result may stand in for a
 * request, and shouldShowOptionalUpdate and fallbackAfterFailedCheck decide what the user sees.
 * isSafeAppUpdateUrl decides which links may be opened.
 */
package com.dorrero.guard.rules

import com.dorrero.guard.core.update.AppVersionPolicy
import com.dorrero.guard.core.update.AppVersionState
import com.dorrero.guard.core.update.isSafeAppUpdateUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** AppVersionPolicy (required/optional, cache reuse, dismissal, fallback) and isSafeAppUpdateUrl. */
class AppVersionPolicyTest {
    private val ttl = AppVersionPolicy.CHECK_CACHE_TTL_MILLIS

    /**
     * The defaults describe a pending optional update: latest build 9 over installed 8, checked at
     * time 0.
     */
    private fun state(required: Boolean = false, available: Boolean = true, latest: Int = 9, installed: Int = 8, checkedAt: Long = 0) =
        AppVersionState("2.1.0", latest, 6, installed, required, available, "https://example.test/app", null, checkedAt)

    @Test
    fun requiredBelowMinimumAndAvailableBelowLatest() {
        // Read as installed 8, latest 10, minimum 9: 8 is below both, so the update is required
        // and available; with latest 9 and minimum 8 it is only available; with latest 8 and
        // minimum 6 it is neither.
        assertEquals(true to true, AppVersionPolicy.evaluate(8, 10, 9))
        assertEquals(false to true, AppVersionPolicy.evaluate(8, 9, 8))
        assertEquals(false to false, AppVersionPolicy.evaluate(8, 8, 6))
    }

    @Test
    fun cacheIsReusedOnlyForThisBuildsPendingUpdateWithinTheTtl() {
        assertTrue(AppVersionPolicy.shouldCheck(null, 0))
        assertFalse(AppVersionPolicy.shouldCheck(0, ttl - 1))
        // The TTL boundary is inclusive: exactly ttl after the last check, a new check is due.
        assertTrue(AppVersionPolicy.shouldCheck(0, ttl))

        assertTrue(AppVersionPolicy.shouldUseCachedState(state(), 8, ttl - 1, force = false))
        assertFalse(AppVersionPolicy.shouldUseCachedState(state(), 8, ttl - 1, force = true))
        assertFalse(AppVersionPolicy.shouldUseCachedState(state(), 8, ttl, force = false))
        // A state cached under installed build 7 is not reused once build 8 is running.
        assertFalse(AppVersionPolicy.shouldUseCachedState(state(installed = 7), 8, 1, force = false))
        assertFalse(AppVersionPolicy.shouldUseCachedState(state(available = false), 8, 1, force = false))
        assertFalse(AppVersionPolicy.shouldUseCachedState(null, 8, 1, force = false))
    }

    @Test
    fun optionalDialogHidesForRequiredOrDismissedVersionAndOnlyRequiredSurvivesAFailedCheck() {
        assertTrue(AppVersionPolicy.shouldShowOptionalUpdate(state(), null))
        // A dismissal hides only the version that was dismissed, so dismissing 9 still shows a
        // newer 10.
        assertTrue(AppVersionPolicy.shouldShowOptionalUpdate(state(latest = 10), 9))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(state(), 9))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(state(required = true), null))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(state(available = false), null))

        assertEquals(state(required = true), AppVersionPolicy.fallbackAfterFailedCheck(state(required = true)))
        assertNull(AppVersionPolicy.fallbackAfterFailedCheck(state()))
    }

    @Test
    fun onlyHttpsAndMarketUpdateUrlsAreOpened() {
        listOf("https://play.google.com/store/apps/details?id=x", "HTTPS://x.test", "market://details?id=x")
            .forEach { assertTrue(it, isSafeAppUpdateUrl(it)) }
        // A leading space is rejected, so the URL is not trimmed before the scheme is checked.
        listOf(null, "", "http://x.test", "javascript:alert(1)", "file:///sdcard/a.apk", " https://x.test")
            .forEach { assertFalse(it, isSafeAppUpdateUrl(it)) }
    }
}
