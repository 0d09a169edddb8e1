/*
 * Channel and the one id used both to post an alert and for its tap intent.
 */
package com.dorrero.guard.core.notifications

data class PatrolNotificationPlan(
    val channelId: String,
    val notificationId: Int,
    val requestCode: Int,
)
