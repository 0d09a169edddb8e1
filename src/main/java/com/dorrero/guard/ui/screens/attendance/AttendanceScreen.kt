/*
 * Renders the attendance screen: location readiness, the geofence result for the assigned site,
 * check-in and check-out actions and the current month's calendar. On entry it restores a missing
 * session, gets a location fix (asking for permission first if needed) and loads the calendar;
 * every fix or its loss goes to onLocationUpdated. Each composition feeds the fix and site into
 * GuardGeofenceValidator, and that result, the attendance status and the submit flag into
 * AttendanceActionPolicyEvaluator, whose answer enables the buttons. A successful check-in or
 * check-out passes the new session to onSessionUpdated and reloads the calendar. All state lives
 * in remembered vars and a composition scope, so it is lost when the screen leaves composition.
 */
package com.dorrero.guard.ui.screens.attendance

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.guard.core.attendance.AttendanceActionPolicyEvaluator
import com.dorrero.guard.core.attendance.dto.AttendanceCalendarDayDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.geofence.GuardGeofenceValidator
import com.dorrero.guard.core.location.GuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.ui.components.GuardAccentCard
import com.dorrero.guard.ui.components.GuardCard
import com.dorrero.guard.ui.components.GuardCardGap
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap
import com.dorrero.guard.ui.components.GuardStatusChip
import com.dorrero.guard.ui.components.GuardStatusTone
import com.dorrero.guard.ui.components.statusToneFor
import java.time.YearMonth
import kotlinx.coroutines.launch

/**
 * session may be null; check-in and check-out then do nothing until a restored session arrives
 * through this parameter.
 */
@Composable
fun AttendanceScreen(
    session: AuthSession?,
    appConfig: AppConfig,
    locationProvider: GuardLocationProvider,
    onClockIn: suspend (AuthSession) -> Result<AuthSession>,
    onClockOut: suspend (AuthSession) -> Result<AuthSession>,
    onLoadCalendar: suspend (String, String) -> Result<List<AttendanceCalendarDayDto>>,
    onSessionUpdated: (AuthSession) -> Unit,
    onSessionRestore: suspend () -> Result<AuthSession>,
    initialLocationSnapshot: GuardLocationSnapshot?,
    onLocationUpdated: (GuardLocationSnapshot?) -> Unit,
    onOpenHome: () -> Unit,
    onOpenIncidents: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Built once from the provider's current permission and enabled flags, preferring the cached
    // snapshot. Because remember has no key, a later initialLocationSnapshot is ignored.
    var location by remember {
        val permission = locationProvider.permissionState()
        val enabled = locationProvider.isLocationEnabled()
        mutableStateOf(
            initialLocationSnapshot?.let { LocationUiState.fromSnapshot(permission, enabled, it) }
                ?: LocationUiState.fromPermission(permission, enabled),
        )
    }
    var action by remember { mutableStateOf(AttendanceActionUiState()) }
    var calendar by remember { mutableStateOf(AttendanceCalendarUiState()) }
    var calendarDays by remember { mutableStateOf(emptyList<AttendanceCalendarDayDto>()) }
    // Fixed at first composition, so a screen left open past the end of the month keeps showing
    // and loading the earlier month.
    val month = remember { YearMonth.now() }

    // Every fix, or its loss, is handed to the caller, which caches it and reports the geofence state.
    fun refreshLocation() {
        scope.launch {
            // isRefreshing disables the location button while the fix is fetched.
            location = location.copy(isRefreshing = true)
            // Permission and the location switch are read again, since the user may have changed
            // them, for example through the permission prompt.
            val permission = locationProvider.permissionState()
            val enabled = locationProvider.isLocationEnabled()
            locationProvider.currentLocation()
                .onSuccess {
                    location = LocationUiState.fromSnapshot(permission, enabled, it)
                    onLocationUpdated(it)
                }
                .onFailure {
                    location = LocationUiState.fromFailure(permission, enabled, it)
                    onLocationUpdated(null)
                }
        }
    }

    fun loadCalendar() {
        scope.launch {
            // Only the status is reset here. calendarDays keeps the previous list until a load
            // succeeds, so earlier days stay listed during loading and under an error.
            calendar = AttendanceCalendarUiState(isLoading = true)
            // Asks for the whole month as ISO day strings: for a 30-day month, day 1 through day
            // 30.
            onLoadCalendar(month.atDay(1).toString(), month.atEndOfMonth().toString())
                .onSuccess {
                    calendarDays = it
                    calendar = AttendanceCalendarUiState()
                }
                .onFailure { calendar = AttendanceCalendarUiState(errorMessage = it.message ?: "Unable to load attendance calendar.") }
        }
    }

    fun run(mutation: AttendanceMutation) {
        // Without a session the tap is ignored and no state changes.
        val current = session ?: return
        scope.launch {
            // Replacing the whole state clears the previous success or error message, and
            // isSubmitting feeds the policy below.
            action = AttendanceActionUiState(isSubmitting = true)
            val result = when (mutation) {
                AttendanceMutation.CheckIn -> onClockIn(current)
                AttendanceMutation.CheckOut -> onClockOut(current)
            }
            // On success the new session goes up through onSessionUpdated and the calendar is
            // reloaded to show the change; the message depends on which mutation ran. A failure
            // without a message falls back to the shared attendance text.
            action = result.fold(
                onSuccess = {
                    onSessionUpdated(it)
                    loadCalendar()
                    AttendanceActionUiState(
                        successMessage = if (mutation == AttendanceMutation.CheckIn) "Checked in." else "Checked out.",
                    )
                },
                onFailure = { AttendanceActionUiState(errorMessage = it.message ?: AuthUserMessages.AttendanceActionUnavailable) },
            )
        }
    }

    // The grant result is ignored: refreshLocation runs either way and re-reads the permission, so
    // a denial also updates the location card.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refreshLocation() }

    fun locate() {
        if (locationProvider.permissionState().isGranted) {
            refreshLocation()
        } else {
            // Precise and approximate location are requested together, so the user may grant
            // either one.
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    // Runs once when the screen enters composition. The restore is awaited before locating; its
    // failure only shows a message, and the location fix and the calendar load still run.
    LaunchedEffect(Unit) {
        if (session == null) {
            onSessionRestore().onFailure { action = AttendanceActionUiState(errorMessage = it.message) }
        }
        locate()
        loadCalendar()
    }

    // Recomputed on every composition from the latest fix and the assigned site; allowsCheckIn
    // drives both the policy and the chip tone below.
    val geofence = GuardGeofenceValidator.validate(location.snapshot, session?.assignedSite)
    // The policy's canCheckIn and canCheckOut enable the two buttons, and its disabledReason is
    // shown above them.
    val policy = AttendanceActionPolicyEvaluator.evaluate(
        attendanceStatus = session?.attendance?.attendanceStatus,
        hasAttendanceCode = session?.attendance?.attendanceCode != null,
        locationReady = location.readiness == LocationReadiness.LocationReady,
        insideGeofence = geofence.allowsCheckIn,
        isSubmitting = action.isSubmitting,
    )

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap),
        ) {
            Text("Attendance", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Location", fontWeight = FontWeight.Bold)
                    GuardStatusChip(location.readinessLabel, statusToneFor(location.readinessLabel))
                    Text("Permission: ${location.permissionLabel}")
                    Text(location.message)
                    // Accuracy is truncated, not rounded: 12.7 shows as 12 m.
                    location.snapshot?.accuracyMeters?.let { Text("Accuracy: ${it.toInt()} m") }
                    OutlinedButton(onClick = { locate() }, enabled = !location.isRefreshing) {
                        // The label follows the permission stored in the location state, so it
                        // changes only when that state is rebuilt.
                        Text(if (location.permissionState.isGranted) "Refresh location" else "Allow location")
                    }
                }
            }
            GuardAccentCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(session?.assignedSite?.siteName ?: "No assigned site", fontWeight = FontWeight.Bold)
                    GuardStatusChip(geofence.label, if (geofence.allowsCheckIn) GuardStatusTone.Success else GuardStatusTone.Warning)
                    Text(geofence.message)
                    // The fallback text also goes through statusToneFor to pick its tone.
                    val status = session?.attendance?.attendanceStatus ?: "No attendance"
                    GuardStatusChip(status, statusToneFor(status))
                    Text(policy.disabledReason)
                    Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                        Button(onClick = { run(AttendanceMutation.CheckIn) }, enabled = policy.canCheckIn, modifier = Modifier.weight(1f)) {
                            Text("Check in")
                        }
                        Button(onClick = { run(AttendanceMutation.CheckOut) }, enabled = policy.canCheckOut, modifier = Modifier.weight(1f)) {
                            Text("Check out")
                        }
                    }
                    action.successMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    action.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Attendance calendar: $month", fontWeight = FontWeight.Bold)
                    // At most one of these messages shows; the day rows below render in every
                    // case.
                    when {
                        calendar.isLoading -> Text("Loading attendance calendar")
                        // The assertion rests on the branch condition just tested, because a
                        // delegated var cannot be smart-cast.
                        calendar.errorMessage != null -> Text(calendar.errorMessage!!, color = MaterialTheme.colorScheme.error)
                        calendarDays.isEmpty() -> Text("No attendance records this month.")
                    }
                    calendarDays.forEach { day ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(day.date, fontWeight = FontWeight.SemiBold)
                                // A missing check-in or check-out time shows as a dash.
                                Text("In ${day.actualCheckInTime ?: "-"} / Out ${day.actualCheckOutTime ?: "-"}")
                            }
                            GuardStatusChip(day.attendanceStatus, statusToneFor(day.attendanceStatus))
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                OutlinedButton(onClick = onOpenHome, modifier = Modifier.weight(1f)) { Text("Home") }
                OutlinedButton(onClick = onOpenIncidents, modifier = Modifier.weight(1f)) { Text("Incidents") }
                OutlinedButton(onClick = onOpenProfile, modifier = Modifier.weight(1f)) { Text("Profile") }
            }
        }
    }
}
