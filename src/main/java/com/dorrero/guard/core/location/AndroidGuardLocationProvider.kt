/*
 * Gets the device's current position for the guard feature by checking runtime permissions and
 * whether location is switched on, then asking the fused location client for a high-accuracy fix.
 * When the fused request returns nothing, fails or runs past its time limit, the newest cached fix
 * from the GPS or network provider is used instead. Results come back as a Result of
 * GuardLocationSnapshot, and each snapshot records whether it came from the fused request or from
 * the last-known cache.
 */
package com.dorrero.guard.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * The fused client can be passed in, so tests can supply their own client.
 */
class AndroidGuardLocationProvider(
    context: Context,
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context.applicationContext),
) : GuardLocationProvider {
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun permissionState(): LocationPermissionState {
        val fine = appContext.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = appContext.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Before Android 10 there is no separate background permission, so the fine-location grant
        // decides the background flag.
        val background = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appContext.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            appContext.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return LocationPermissionState(
            fineLocationGranted = fine,
            coarseLocationGranted = coarse,
            backgroundLocationGranted = background,
        )
    }

    override fun isLocationEnabled(): Boolean =
        runCatching {
            // Either provider being on counts as enabled. If the provider query throws, the result
            // is false.
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }.getOrDefault(false)

    override suspend fun currentLocation(): Result<GuardLocationSnapshot> {
        // Permission and provider checks run first, so these two failures are reported without
        // starting a request.
        if (!permissionState().isGranted) {
            return Result.failure(LocationPermissionRequiredException())
        }
        if (!isLocationEnabled()) {
            return Result.failure(LocationDisabledException())
        }

        // runCatching turns the timeout, unavailable and permission exceptions from the request
        // into a failed Result instead of letting them propagate.
        return runCatching { requestFusedLocation() }
    }

    @Suppress("MissingPermission")
    private suspend fun requestFusedLocation(): GuardLocationSnapshot {
        return try {
            // The coroutine timeout equals the request duration, so the catch below handles a
            // request that never completes.
            withTimeout(LOCATION_TIMEOUT_MILLIS) {
                suspendCancellableCoroutine { continuation ->
                    val request = CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                        .setDurationMillis(LOCATION_TIMEOUT_MILLIS)
                        .setMaxUpdateAgeMillis(LAST_KNOWN_MAX_AGE_MILLIS)
                        .build()

                    try {
                        fusedLocationClient
                            .getCurrentLocation(request, null)
                            .addOnSuccessListener { location ->
                                if (!continuation.isActive) return@addOnSuccessListener
                                // The fused client may return a null location. In that case the
                                // cached fix is tried before giving up.
                                val snapshot = location?.toSnapshot(LocationSource.Fused)
                                    ?: bestLastKnownLocation()?.toSnapshot(LocationSource.LastKnown)
                                if (snapshot != null) {
                                    continuation.resume(snapshot)
                                } else {
                                    continuation.resumeWithException(LocationUnavailableException())
                                }
                            }
                            .addOnFailureListener {
                                if (!continuation.isActive) return@addOnFailureListener
                                val fallback = bestLastKnownLocation()?.toSnapshot(LocationSource.LastKnown)
                                if (fallback != null) {
                                    continuation.resume(fallback)
                                } else {
                                    continuation.resumeWithException(LocationUnavailableException())
                                }
                            }
                    } catch (_: SecurityException) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(LocationPermissionRequiredException())
                        }
                    }
                }
            }
        } catch (_: TimeoutCancellationException) {
            // Fall back to the freshest cached fix when the fused request times out.
            bestLastKnownLocation()?.toSnapshot(LocationSource.LastKnown) ?: throw LocationUnavailableException()
        }
    }

    /**
     * Picks the most recent cached fix across both providers by its timestamp. For example, a GPS
     * fix at time 1000 and a network fix at time 2000 give the network fix. A provider that throws
     * or has no fix is skipped, and if neither provider has a fix the result is null.
     */
    @SuppressLint("MissingPermission")
    private fun bestLastKnownLocation(): Location? =
        listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
        )
            .mapNotNull { provider ->
                runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull()
            }
            .maxByOrNull { it.time }

    companion object {
        private const val LOCATION_TIMEOUT_MILLIS = 10_000L
        /**
         * Cached fixes up to 30 seconds old may be accepted by the fused request instead of a
         * fresh one.
         */
        private const val LAST_KNOWN_MAX_AGE_MILLIS = 30_000L
    }
}

private fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Accuracy stays null when the Location reports none, so a real zero is not confused with a
 * missing value.
 */
private fun Location.toSnapshot(source: LocationSource): GuardLocationSnapshot =
    GuardLocationSnapshot(
        latitude = latitude,
        longitude = longitude,
        accuracyMeters = if (hasAccuracy()) accuracy else null,
        capturedAtMillis = time,
        source = source,
    )
