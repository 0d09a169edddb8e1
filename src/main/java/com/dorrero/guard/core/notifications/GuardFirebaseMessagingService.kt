/*
 * Handles Firebase push messages and token refreshes. Incoming data is parsed into a
 * PatrolPushPayload, and only patrol alerts are broadcast through GuardPatrolPushSignals and shown
 * as a notification. A new token is registered with the backend on a background coroutine, but
 * only when the backend is configured, the API client is ready and stored tokens exist; otherwise
 * it is dropped without an error.
 */
package com.dorrero.guard.core.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GuardFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later tokens, and
     * IO suits the storage read and network call.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        val payload = parsePatrolPushPayload(message.data)
        if (!payload.isPatrolAlert) {
            return
        }

        GuardPatrolPushSignals.notify(payload)
        // Title and body from the message's notification block win, and the payload's own values
        // are used only when those are null.
        PatrolNotificationHelper.show(
            context = this,
            payload = payload,
            title = message.notification?.title ?: payload.notificationTitle,
            body = message.notification?.body ?: payload.notificationBody,
        )
    }

    override fun onNewToken(token: String) {
        serviceScope.launch {
            val appConfig = AppConfig.fromEnvironment()
            if (appConfig.isBackendConfigured.not()) {
                return@launch
            }

            val apiClient = GuardApiClient(ApiClientConfig.fromAppConfig(appConfig))
            if (apiClient.isReady.not()) {
                return@launch
            }

            val storage = EncryptedTokenStorage(this@GuardFirebaseMessagingService)
            // Without stored tokens there is no access token for the Bearer header, so
            // registration is skipped.
            val tokens = storage.read() ?: return@launch
            GuardPushTokenRegistrar(
                api = apiClient.createAuthApi(),
                tokenProvider = { token },
            ).registerToken(
                authorization = "Bearer ${tokens.accessToken}",
                token = token,
            )
        }
    }
}
