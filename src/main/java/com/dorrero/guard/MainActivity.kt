/*
 * Hosts the Compose UI and turns patrol-alert launch intents into in-app signals. Both onCreate
 * and onNewIntent pass the intent to handlePatrolIntent. It rebuilds a PatrolPushPayload from the
 * intent extras and ignores intents that match neither the alert action nor an alert payload.
 * Otherwise it cancels that run's notification when a run number is present and then publishes the
 * payload through GuardPatrolPushSignals.
 */
package com.dorrero.guard

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dorrero.guard.core.notifications.GuardPatrolPushSignals
import com.dorrero.guard.core.notifications.PatrolNotificationHelper
import com.dorrero.guard.core.notifications.PatrolPushPayload
import com.dorrero.guard.ui.DorreRoGuardApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePatrolIntent(intent)
        setContent {
            DorreRoGuardApp()
        }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // that first launched the activity.
        setIntent(intent)
        handlePatrolIntent(intent)
    }

    private fun handlePatrolIntent(intent: android.content.Intent?) {
        if (intent == null) return
        val payload =
            PatrolPushPayload(
                intent.getStringExtra(PatrolNotificationHelper.EXTRA_TYPE),
                intent.getStringExtra(PatrolNotificationHelper.EXTRA_PATROL_RUN_NUMBER),
                intent.getStringExtra(PatrolNotificationHelper.EXTRA_NOTIFICATION_NUMBER),
                null,
            )
        // Either a matching action or a payload flagged as a patrol alert is enough to continue.
        if (intent.action != PatrolNotificationHelper.ACTION_PATROL_ALERT && !payload.isPatrolAlert) return

        payload.patrolRunNumber?.let { runNumber ->
            PatrolNotificationHelper.cancel(this, runNumber)
        }
        GuardPatrolPushSignals.notify(payload)
    }
}
