/*
 * Fetches the guard app's version status, with a cache in front. check() first asks
 * AppVersionPolicy whether cached state may be returned; otherwise it calls the API, maps the DTO
 * into an AppVersionState stamped with the clock's time, saves it and logs the source. When the
 * call fails, a cached required-update state is returned instead; otherwise the failure stays in
 * the Result.
 */
package com.dorrero.guard.core.update

import android.util.Log
import com.dorrero.guard.BuildConfig
import com.dorrero.guard.core.auth.api.GuardBackendApi

/**
 * The clock and version code default to system time and this build's code, and can be replaced to
 * drive the policy deterministically.
 */
class AppVersionRepository(
    private val api: GuardBackendApi,
    private val cache: AppVersionCache,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val installedVersionCode: Int = BuildConfig.VERSION_CODE
) {
    suspend fun check(force: Boolean = false): Result<AppVersionState> {
        // Read once, so the cache decision and the saved checkedAtMillis share one instant.
        val now = clock()
        val cached = cache.read()
        if (AppVersionPolicy.shouldUseCachedState(cached, installedVersionCode, now, force)) {
            logState("guard", cached, "cache")
            // The policy returns false for a null cache, so this assertion cannot fail.
            return Result.success(cached!!)
        }
        return runCatching {
            val dto = api.appVersion("guard", installedVersionCode).data.appVersion
            AppVersionState(
                latestVersionName = dto.latestVersionName,
                latestVersionCode = dto.latestVersionCode,
                minimumSupportedVersionCode = dto.minimumSupportedVersionCode,
                installedVersionCode = installedVersionCode,
                updateRequired = dto.updateRequired,
                updateAvailable = dto.updateAvailable,
                updateUrl = dto.updateUrl,
                releaseNotes = dto.releaseNotes,
                checkedAtMillis = now
            ).also {
                cache.save(it)
                logState("guard", it, "network")
            }
        }.recoverCatching { failure ->
            Log.d(TAG, "Guard app-version check failed safely: ${failure.javaClass.simpleName}")
            // Only a previously known required update survives a failed check
            AppVersionPolicy.fallbackAfterFailedCheck(cached) ?: throw failure
        }
    }

    private fun logState(app: String, state: AppVersionState?, source: String) {
        state ?: return
        Log.d(TAG, "$app app-version source=$source installed=${state.installedVersionCode} latest=${state.latestVersionCode} required=${state.updateRequired} available=${state.updateAvailable}")
    }

    private companion object {
        const val TAG = "BravoOsUpdate"
    }
}
