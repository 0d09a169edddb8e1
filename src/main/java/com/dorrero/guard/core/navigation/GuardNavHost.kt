/*
 * Builds the app's single navigation graph and holds the state that every destination shares: one
 * API client, the auth and version repositories, and mutable holders for the session, the last
 * location, the version check, the dismissed optional update and pending patrol navigation. On
 * first composition the channel is set up, the version is checked with force, and, unless an
 * update is required, the stored session is restored into authState, which the Bootstrap
 * destination then reads. Effects keyed on session fields request notification permission, start
 * or stop the duty monitor, report geofence state and turn patrol pushes into a Patrol navigation.
 * The optional update dialog is drawn over the graph whenever the policy allows it for the current
 * version state.
 */
package com.dorrero.guard.core.navigation

import android.Manifest
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.core.location.AndroidGuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.monitoring.GuardDutyMonitorPolicy
import com.dorrero.guard.core.monitoring.GuardDutyMonitorService
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import com.dorrero.guard.core.notifications.GuardPatrolPushSignals
import com.dorrero.guard.core.notifications.GuardPushTokenRegistrar
import com.dorrero.guard.core.notifications.NotificationPermissionPolicy
import com.dorrero.guard.core.notifications.PatrolNotificationHelper
import com.dorrero.guard.core.update.AppUpdateDialog
import com.dorrero.guard.core.update.AppVersionCache
import com.dorrero.guard.core.update.AppVersionPolicy
import com.dorrero.guard.core.update.AppVersionRepository
import com.dorrero.guard.core.update.AppVersionState
import com.dorrero.guard.core.update.openAppUpdateUrl

@Composable
fun GuardNavHost() {
    val context = LocalContext.current
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // remember with no keys builds the config once and keeps it for as long as this composable
    // stays in the composition.
    val config = remember { AppConfig.fromEnvironment() }
    val locationProvider = remember(context) { AndroidGuardLocationProvider(context) }
    // One API object is shared by the version repository, the auth repository and the push token
    // registrar; since it is never rebuilt, the key below only changes with context.
    val backendApi = remember { GuardApiClient(ApiClientConfig.fromAppConfig(config)).createAuthApi() }
    val appVersionRepository = remember(backendApi, context) {
        AppVersionRepository(
            api = backendApi,
            cache = AppVersionCache(context),
        )
    }
    // With no keys this keeps the context and location provider from the first composition; a
    // later change to either will not produce a new repository.
    val authRepository = remember {
        BackendAuthRepository(
            api = backendApi,
            tokenStorage = EncryptedTokenStorage(context),
            locationProvider = locationProvider,
            pushTokenRegistrar = GuardPushTokenRegistrar(backendApi),
        )
    }
    val notificationPermissionPolicy = remember(context) { NotificationPermissionPolicy(context) }
    // The result callback ignores whether permission was granted, and records the request as asked
    // in either case.
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) {
            notificationPermissionPolicy.markPermissionAsked()
        }
    // The single session state that restoreNavigationSession writes and that the destinations
    // below read and update.
    val authState = remember { mutableStateOf(AuthNavigationState()) }
    val latestLocationSnapshot = remember { mutableStateOf<GuardLocationSnapshot?>(null) }
    val appVersionState = remember { mutableStateOf<AppVersionState?>(null) }
    // Holds the latestVersionCode whose optional update the user dismissed; refreshAppVersion
    // clears it when the server reports a different latest version.
    val optionalUpdateDismissedForVersion = remember { mutableStateOf<Int?>(null) }
    // Only the navigation effect below clears this flag.
    val pendingPatrolNavigation = remember { mutableStateOf(false) }
    // The same holder is passed to Home, Attendance, Incidents and Patrol, so a patrol context set
    // on one screen can be read on another.
    val patrolIncidentContext = remember { mutableStateOf<PatrolIncidentContext?>(null) }

    // Keyed on Unit, so this runs once per composition; the notification channel exists before the
    // session is restored.
    LaunchedEffect(Unit) {
        PatrolNotificationHelper.ensureChannel(context)
        restoreNavigationSession(
            authRepository = authRepository,
            authState = authState,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            optionalUpdateDismissedForVersion = optionalUpdateDismissedForVersion,
        )
    }

    // Keyed on userCode, so this runs again when a different user signs in, not on every session
    // change, and asks only for an authenticated session when the policy agrees.
    LaunchedEffect(authState.value.session?.userCode) {
        val session = authState.value.session
        if (session != null && session.isAuthenticated) {
            if (notificationPermissionPolicy.shouldRequestPermission()) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    LaunchedEffect(Unit) {
        // A patrol push marks navigation as pending; without a signed-in session the session is restored first.
        GuardPatrolPushSignals.signals.collect(
            PatrolPushCollector(
                pendingPatrolNavigation = pendingPatrolNavigation,
                authState = authState,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = optionalUpdateDismissedForVersion,
            ),
        )
    }

    // Keyed on these values, so a push that arrives before sign-in is acted on once authentication
    // completes and Bootstrap has moved on (its navigation to Home pops what is above it); while a
    // gate (force update, module disabled, password reset) shows, the push stays pending. The flag
    // is cleared before navigating, so each pending push leads to a single navigation.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    LaunchedEffect(authState.value.session?.isAuthenticated, pendingPatrolNavigation.value, currentRoute) {
        if (pendingPatrolNavigation.value && authState.value.session?.isAuthenticated == true &&
            currentRoute !in listOf(GuardRoute.Bootstrap, GuardRoute.ForceUpdate, GuardRoute.ModuleDisabled, GuardRoute.PasswordResetRequired).map { it.route }
        ) {
            pendingPatrolNavigation.value = false
            // launchSingleTop stops a second Patrol entry being pushed when Patrol is already on
            // top.
            navController.navigate(GuardRoute.Patrol.route) {
                launchSingleTop = true
            }
        }
    }

    // Re-evaluated when the attendance record or its status changes; a null session gives the
    // policy a null status.
    LaunchedEffect(
        authState.value.session?.attendance?.attendanceCode,
        authState.value.session?.attendance?.attendanceStatus,
    ) {
        if (GuardDutyMonitorPolicy.shouldMonitor(authState.value.session?.attendance?.attendanceStatus)) {
            GuardDutyMonitorService.start(context)
        } else {
            GuardDutyMonitorService.stop(context)
        }
    }

    // Also keyed on the snapshot, which the Attendance destination writes through
    // cachedLocationSnapshot, so each new location is reported while the guard is on duty.
    LaunchedEffect(
        authState.value.session?.attendance?.attendanceCode,
        authState.value.session?.attendance?.attendanceStatus,
        latestLocationSnapshot.value,
    ) {
        val session = authState.value.session ?: return@LaunchedEffect
        val locationSnapshot = latestLocationSnapshot.value ?: return@LaunchedEffect
        // Status is trimmed and lowercased before comparing, so " Checked_In " matches
        // "checked_in"; any other status, or none, sends no report.
        val status = session.attendance?.attendanceStatus?.trim()?.lowercase()
        if (status == "checked_in" || status == "on_break") {
            authRepository.reportGeofenceState(
                session = session,
                locationSnapshot = locationSnapshot,
            )
        }
    }

    // Bootstrap is the start destination, so the restore outcome is shown before any other route.
    NavHost(
        navController = navController,
        startDestination = GuardRoute.Bootstrap.route,
    ) {
        // Most destination factories return a composable lambda that is invoked with the animated
        // content scope and the back stack entry; Attendance and Incidents take these as arguments
        // instead.
        composable(GuardRoute.Bootstrap.route) {
            BootstrapDestinationContent(
                authState = authState,
                navController = navController,
                coroutineScope = scope,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = optionalUpdateDismissedForVersion,
            )(this, it)
        }
        composable(GuardRoute.Login.route) {
            LoginRoute(
                appConfig = config,
                authRepository = authRepository,
                navController = navController,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = optionalUpdateDismissedForVersion,
                authState = authState,
            ).run { invoke(it) }
        }
        composable(GuardRoute.Home.route) {
            HomeComposable(
                appConfig = config,
                authState = authState,
                navController = navController,
                patrolIncidentContext = patrolIncidentContext,
                coroutineScope = scope,
                authRepository = authRepository,
                context = context,
            )(this, it)
        }
        composable(GuardRoute.Attendance.route) {
            AttendanceDestination(
                animatedContentScope = this,
                backStackEntry = it,
                appConfig = config,
                locationProvider = locationProvider,
                authState = authState,
                authRepository = authRepository,
                cachedLocationSnapshot = latestLocationSnapshot,
                coroutineScope = scope,
                navController = navController,
                patrolIncidentContext = patrolIncidentContext,
            )
        }
        composable(GuardRoute.Dar.route) {
            GuardNavHostDarContent(
                authState = authState,
                authRepository = authRepository,
                navController = navController,
            )(this, it)
        }
        composable(GuardRoute.Incidents.route) {
            IncidentComposable(
                entry = it,
                appConfig = config,
                authState = authState,
                authRepository = authRepository,
                patrolIncidentContext = patrolIncidentContext,
                navController = navController,
            )
        }
        composable(GuardRoute.Patrol.route) {
            PatrolScreenContent(
                authState = authState,
                authRepository = authRepository,
                navController = navController,
                patrolIncidentContext = patrolIncidentContext,
                context = context,
            ).run { invoke(it) }
        }
        composable(GuardRoute.Profile.route) {
            ProfileRouteContent(
                appConfig = config,
                authState = authState,
                navController = navController,
                coroutineScope = scope,
                context = context,
                authRepository = authRepository,
            )(this, it)
        }
        composable(GuardRoute.ForceUpdate.route) {
            ForceUpdateRouteContent(
                appVersionState = appVersionState,
                context = context,
            )(this, it)
        }
        composable(GuardRoute.PasswordResetRequired.route) {
            PasswordResetRequiredRoute(
                authState = authState,
                authRepository = authRepository,
                navController = navController,
                coroutineScope = scope,
                context = context,
            ).run { invoke(it) }
        }
        composable(GuardRoute.ModuleDisabled.route) {
            ModuleDisabledRoute(authState = authState, navController = navController).run { invoke(it) }
        }
    }

    // Recomputed on every recomposition; it is non-null only when the policy approves showing the
    // current version state given the dismissed version code.
    val optionalUpdateState = appVersionState.value?.takeIf {
        AppVersionPolicy.shouldShowOptionalUpdate(
            state = it,
            dismissedLatestVersionCode = optionalUpdateDismissedForVersion.value,
        )
    }

    // Keyed on these three fields, so the log line is written once for each distinct dialog state
    // rather than on every recomposition.
    LaunchedEffect(
        optionalUpdateState?.latestVersionCode,
        optionalUpdateState?.updateAvailable,
        optionalUpdateState?.updateRequired,
    ) {
        if (optionalUpdateState != null) {
            Log.d(
                "HalcyraUpdate",
                "Guard optional update dialog emitted installed=${optionalUpdateState.installedVersionCode}" +
                    " latest=${optionalUpdateState.latestVersionCode}" +
                    " required=${optionalUpdateState.updateRequired}" +
                    " available=${optionalUpdateState.updateAvailable}",
            )
        }
    }

    if (optionalUpdateState != null) {
        // Dismissing stores the latest version code, so the dialog stays hidden until a version
        // check reports a different latest version.
        AppUpdateDialog(
            state = optionalUpdateState,
            onUpdate = { openAppUpdateUrl(context, optionalUpdateState.updateUrl) },
            onDismiss = { optionalUpdateDismissedForVersion.value = optionalUpdateState.latestVersionCode },
        )
    }
}

/**
 * A failed check gives null and leaves both holders untouched. On success the state is stored, and
 * a dismissal is kept only while it matches: with 42 dismissed, a latest of 42 keeps it, while a
 * latest of 43 clears it so the dialog can show for 43.
 */
internal suspend fun refreshAppVersion(
    repository: AppVersionRepository,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    force: Boolean = false,
): AppVersionState? {
    return repository.check(force = force)
        .getOrNull()
        ?.also { state ->
            appVersionState.value = state
            val dismissedVersion = dismissedOptionalUpdateVersionCode.value
            if (dismissedVersion != null && state.latestVersionCode != dismissedVersion) {
                dismissedOptionalUpdateVersionCode.value = null
            }
        }
}

internal suspend fun restoreNavigationSession(
    authRepository: BackendAuthRepository,
    authState: MutableState<AuthNavigationState>,
    appVersionRepository: AppVersionRepository,
    appVersionState: MutableState<AppVersionState?>,
    optionalUpdateDismissedForVersion: MutableState<Int?>,
) {
    // copy keeps any current session but clears the old result, so the bootstrap message falls
    // back to the in-progress text while restore runs.
    authState.value = authState.value.copy(isBootstrapping = true, restoreResult = null)
    // Forced so this check does not rely on a cached result.
    val versionState = refreshAppVersion(
        repository = appVersionRepository,
        appVersionState = appVersionState,
        dismissedOptionalUpdateVersionCode = optionalUpdateDismissedForVersion,
        force = true,
    )
    // A failed version check gives null here, which does not count as required, so restore goes
    // on.
    if (versionState?.updateRequired == true) {
        // A new state replaces the old one whole, so any session is dropped and the stored tokens
        // are never tried.
        authState.value = AuthNavigationState(
            isBootstrapping = false,
            restoreResult = SessionRestoreResult.ForceUpdateRequired,
        )
        return
    }

    // The session is stored only for a Restored result; every other outcome leaves it null and is
    // kept in restoreResult for the Bootstrap destination.
    val restoreResult = authRepository.restoreSessionResult()
    authState.value = AuthNavigationState(
        isBootstrapping = false,
        session = (restoreResult as? SessionRestoreResult.Restored)?.session,
        restoreResult = restoreResult,
    )
}

/**
 * Maps each restore outcome to the text shown on the bootstrap screen; null is the in-progress
 * state that restoreNavigationSession sets before it finishes.
 */
internal fun SessionRestoreResult?.toBootstrapMessage(): String = when (this) {
    SessionRestoreResult.NoStoredTokens -> "No active guard session found."
    SessionRestoreResult.NetworkUnavailable -> "Unable to connect to Halcyra. Please check your internet connection and try again."
    SessionRestoreResult.SessionExpired -> "Your session has expired. Please sign in again."
    SessionRestoreResult.ModuleDisabled -> AuthUserMessages.ModuleDisabled
    SessionRestoreResult.ForceUpdateRequired -> "A Halcyra Guard App update is required before you can continue."
    is SessionRestoreResult.Restored -> "Session restored."
    null -> "Restoring secure guard session."
}
