package com.dorrero.guard.core.monitoring

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.dorrero.guard.R
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.location.AndroidGuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Foreground location service that posts location pings while the guard is on duty. GuardNavHost
 * starts and stops it from the attendance status; logout stops it.
 */
class GuardDutyMonitorService : Service() {
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var monitorJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without startForeground the system would kill the app, so a refusal (no location
        // permission) ends the service instead.
        val started = runCatching {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        }.isSuccess
        if (!started) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A repeated start keeps the running loop.
        if (monitorJob?.isActive != true) {
            monitorJob = serviceScope.launch { monitorLocation() }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    private suspend fun monitorLocation() {
        val locationProvider = AndroidGuardLocationProvider(this)
        // No push registrar: restoreSession would otherwise register the device on every read.
        val repository = BackendAuthRepository(
            api = GuardApiClient(ApiClientConfig.fromAppConfig(AppConfig.fromEnvironment())).createAuthApi(),
            tokenStorage = EncryptedTokenStorage(this),
            locationProvider = locationProvider,
        )
        var lastReportedLocation: GuardLocationSnapshot? = null
        while (true) {
            // Session and patrol run are read on every pass, so a patrol started after check-in
            // tightens the reporting.
            val session = runCatching { repository.restoreSession() }.getOrNull()
            val activePatrol = session != null &&
                runCatching { repository.loadPatrolWorkflow(session).activeRun != null }.getOrDefault(false)
            val location = locationProvider.currentLocation().getOrNull()
            if (session != null && location != null) {
                val nowMillis = System.currentTimeMillis()
                val shouldReport = if (activePatrol) {
                    GuardDutyMonitorPolicy.shouldReportActivePatrolLocation(lastReportedLocation, location, nowMillis)
                } else {
                    GuardDutyMonitorPolicy.shouldReportLocation(lastReportedLocation, location, nowMillis)
                }
                if (shouldReport) {
                    // Tokens cleared by a logout during the pass must not crash the service.
                    runCatching { repository.reportPatrolLocation(session, location) }
                    lastReportedLocation = location
                }
            }
            delay(GuardDutyMonitorPolicy.nextDelayMillis(activePatrol))
        }
    }

    private fun buildNotification(): Notification {
        // A channel of its own, kept apart from the patrol alerts.
        val channel = NotificationChannel(CHANNEL_ID, "Duty Monitoring", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("On duty")
            .setContentText("BravoOs Guard is sharing your location while you are checked in.")
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "bravoos_guard_duty_monitor"
        private const val NOTIFICATION_ID = 4_201

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, GuardDutyMonitorService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, GuardDutyMonitorService::class.java))
        }
    }
}
