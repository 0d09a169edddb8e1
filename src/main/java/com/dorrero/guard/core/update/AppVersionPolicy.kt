/*
 * Stateless rules for update checks: when a network check is due, when cached state may stand in,
 * when to offer an optional update, and what survives a failed check.
 */
package com.dorrero.guard.core.update

object AppVersionPolicy {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    const val CHECK_CACHE_TTL_MILLIS = 30 * 60 * 1000L

    /**
     * Returns (required, available); for example, installed 5, latest 7 and minimum 6 give (true,
     * true).
     */
    fun evaluate(installedVersionCode: Int, latestVersionCode: Int, minimumSupportedVersionCode: Int): Pair<Boolean, Boolean> {
        val required = installedVersionCode < minimumSupportedVersionCode
        val available = installedVersionCode < latestVersionCode
        return required to available
    }

    fun shouldCheck(lastSuccessfulCheckMillis: Long?, nowMillis: Long): Boolean =
        lastSuccessfulCheckMillis == null || nowMillis - lastSuccessfulCheckMillis >= CHECK_CACHE_TTL_MILLIS

    /**
     * Only a cache reporting some update for this same build, under 30 minutes old, is reused, so
     * a cached "no update" result always triggers a recheck.
     */
    fun shouldUseCachedState(cached: AppVersionState?, installedVersionCode: Int, nowMillis: Long, force: Boolean): Boolean =
        !force &&
            cached != null &&
            cached.installedVersionCode == installedVersionCode &&
            (cached.updateAvailable || cached.updateRequired) &&
            !shouldCheck(cached.checkedAtMillis, nowMillis)

    /**
     * A dismissal hides only that exact latest code, so a newer release (dismissed 7, latest 8)
     * shows again.
     */
    fun shouldShowOptionalUpdate(state: AppVersionState?, dismissedLatestVersionCode: Int?): Boolean =
        state != null &&
            !state.updateRequired &&
            state.updateAvailable &&
            (dismissedLatestVersionCode == null || state.latestVersionCode != dismissedLatestVersionCode)

    fun fallbackAfterFailedCheck(cached: AppVersionState?): AppVersionState? =
        cached?.takeIf { it.updateRequired }
}
