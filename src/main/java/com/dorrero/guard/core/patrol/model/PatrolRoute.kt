/*
 * Describes a patrol route; its estimated duration in minutes may be null.
 */
package com.dorrero.guard.core.patrol.model

data class PatrolRoute(
    val routeCode: String,
    val routeName: String,
    val routeType: String,
    val estimatedDurationMinutes: Int?
)
