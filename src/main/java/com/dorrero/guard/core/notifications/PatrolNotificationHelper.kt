/*
 * Shows and cancels patrol alert notifications. show checks permission, creates the channel, asks
 * PatrolNotificationPolicy for a plan, and posts a notification whose tap opens MainActivity with
 * the payload fields as extras. The plan's notificationId keys each posted alert, so a later alert
 * with the same stableKey replaces the earlier one, and cancel rebuilds a payload to reach that
 * id.
 */
package com.dorrero.guard.core.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dorrero.guard.MainActivity
import com.dorrero.guard.R

object PatrolNotificationHelper {

    const val ACTION_PATROL_ALERT = "com.dorrero.guard.PATROL_ALERT_PUSH"

    const val EXTRA_TYPE = "type"
    const val EXTRA_PATROL_RUN_NUMBER = "patrol_run_number"
    const val EXTRA_NOTIFICATION_NUMBER = "notification_number"

    /**
     * Creating an existing channel id does not override settings the user changed, so show can
     * call this before every alert.
     */
    fun ensureChannel(context: Context) {
        val channel = NotificationChannel(
            PatrolNotificationPolicy.CHANNEL_ID,
            "Patrol Alerts",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Guard patrol due and reminder alerts"
            enableVibration(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    fun show(
        context: Context,
        payload: PatrolPushPayload,
        title: String?,
        body: String?,
    ) {
        // From Android 13 posting needs the POST_NOTIFICATIONS grant; without it the alert is
        // dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }

        ensureChannel(context)
        val plan = PatrolNotificationPolicy.plan(payload)

        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_PATROL_ALERT
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity; NEW_TASK is needed because
            // the context may not be an activity.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            payload.type?.let { putExtra(EXTRA_TYPE, it) }
            payload.patrolRunNumber?.let { putExtra(EXTRA_PATROL_RUN_NUMBER, it) }
            payload.notificationNumber?.let { putExtra(EXTRA_NOTIFICATION_NUMBER, it) }
        }
        // One PendingIntent per stableKey; FLAG_UPDATE_CURRENT refreshes its extras for a repeated
        // alert.
        val pendingIntent = PendingIntent.getActivity(
            context,
            plan.requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // Non-blank arguments win over the payload's text, which wins over the fixed default.
        val notifTitle = title?.takeIf { it.isNotBlank() } ?: payload.notificationTitle ?: "Patrol Alert"
        val notifBody = body?.takeIf { it.isNotBlank() }
            ?: payload.notificationBody
            ?: "Open BravoOs Guard to review your patrol."

        val notification = NotificationCompat.Builder(context, plan.channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(notifTitle)
            .setContentText(notifBody)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        NotificationManagerCompat.from(context).notify(plan.notificationId, notification)
    }

    /**
     * stableKey prefers patrolRunNumber, so this matches the id of any alert shown for the run,
     * whatever its type or notificationNumber.
     */
    fun cancel(context: Context, patrolRunNumber: String) {
        if (patrolRunNumber.isBlank()) return
        val payload = PatrolPushPayload(
            type = "patrol_due",
            patrolRunNumber = patrolRunNumber,
            notificationNumber = null,
            priority = null,
        )
        NotificationManagerCompat.from(context).cancel(
            PatrolNotificationPolicy.plan(payload).notificationId,
        )
    }
}
