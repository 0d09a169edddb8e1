/*
 * Computes great-circle distance in meters between two coordinates given in degrees, using the
 * haversine formula on a spherical Earth; the stateless function is used by the geofence
 * validator.
 */
package com.dorrero.guard.core.geofence

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object DistanceCalculator {
    private const val EarthRadiusMeters = 6_371_000.0

    fun distanceMeters(
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double,
    ): Double {
        val latitudeDelta = Math.toRadians(toLatitude - fromLatitude)
        val longitudeDelta = Math.toRadians(toLongitude - fromLongitude)
        val fromLatitudeRadians = Math.toRadians(fromLatitude)
        val toLatitudeRadians = Math.toRadians(toLatitude)

        val haversine =
            sin(latitudeDelta / 2) * sin(latitudeDelta / 2) +
                cos(fromLatitudeRadians) * cos(toLatitudeRadians) *
                sin(longitudeDelta / 2) * sin(longitudeDelta / 2)
        // Turns the haversine term into the central angle: a term of 0.5 gives pi/2, which is
        // about 10,008 km on this radius.
        val angle = 2 * atan2(sqrt(haversine), sqrt(1 - haversine))
        return EarthRadiusMeters * angle
    }
}
