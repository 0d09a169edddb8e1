/*
 * Abstracts push-token registration and device unregistration, each taking an authorization value.
 */
package com.dorrero.guard.core.notifications

interface GuardPushTokenRegistrarPort {
    suspend fun registerCurrentToken(authorization: String)

    suspend fun unregisterCurrentDevice(authorization: String)
}
