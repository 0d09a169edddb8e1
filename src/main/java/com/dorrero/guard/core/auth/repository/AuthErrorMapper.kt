/*
 * Turns failures from login, startup bootstrap, attendance, incident and guard workflow calls into
 * AuthUserVisibleException values carrying an AuthUserMessages text, so callers show only known
 * wording instead of raw server or network errors. Each public mapper returns a
 * CancellationException unchanged and then branches on exception type and HTTP status. For
 * attendance and workflow HTTP errors it also reads the server's error body through
 * backendErrorMessage and matches phrases in it, and the first matching branch wins.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import java.util.concurrent.CancellationException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * A 401 becomes InvalidCredentials, while any status without its own branch, such as 500, and any
 * non-IO error both end as NetworkUnavailable.
 */
internal fun Throwable.toSafeLoginFailure(): Throwable =
    when {
        this is CancellationException -> this
        this is HttpException && code() == 401 -> AuthUserVisibleException(AuthUserMessages.InvalidCredentials)
        this is HttpException && code() == 400 -> AuthUserVisibleException(AuthUserMessages.TenantUnavailable)
        this is HttpException && code() == 403 -> AuthUserVisibleException(AuthUserMessages.ModuleDisabled)
        this is HttpException && code() == 426 -> AuthUserVisibleException(AuthUserMessages.ForceUpdateRequired)
        this is java.io.IOException || this is HttpException -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
        else -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
    }

/**
 * Unlike login, there is no 401 branch, so a 401 or 500 response yields BootstrapUnavailable,
 * while an IOException yields NetworkUnavailable.
 */
internal fun Throwable.toSafeBootstrapFailure(): Throwable =
    when {
        this is CancellationException -> this
        this is HttpException && code() == 400 -> AuthUserVisibleException(AuthUserMessages.TenantUnavailable)
        this is HttpException && code() == 403 -> AuthUserVisibleException(AuthUserMessages.ModuleDisabled)
        this is HttpException && code() == 426 -> AuthUserVisibleException(AuthUserMessages.ForceUpdateRequired)
        this is java.io.IOException -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
        else -> AuthUserVisibleException(AuthUserMessages.BootstrapUnavailable)
    }

internal fun Throwable.toSafeAttendanceFailure(): Throwable =
    when {
        this is CancellationException -> this
        // An exception that is already mapped passes through, so it is not rewrapped into a
        // generic message.
        this is AuthUserVisibleException -> this
        // 409 is checked before any body parsing, so its body text never affects the result.
        this is HttpException && code() == 409 -> AuthUserVisibleException(AuthUserMessages.AlreadyCheckedIn)
        this is HttpException -> AuthUserVisibleException(
            toSafeAttendanceHttpMessage(this)
                ?: AuthUserMessages.AttendanceActionUnavailable,
        )

        this is java.io.IOException -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
        else -> AuthUserVisibleException(AuthUserMessages.AttendanceActionUnavailable)
    }

/**
 * Returns null when nothing matches, letting the caller fall back to AttendanceActionUnavailable.
 * Body phrases are tried before status codes, so a 404 whose message contains 'Location is
 * required' gives LocationUnavailable, not NoCurrentShift.
 */
private fun toSafeAttendanceHttpMessage(exception: HttpException): String? {
    val backendMessage = backendErrorMessage(exception)
    // A message that is already one of the app's safe texts is shown verbatim.
    if (backendMessage != null && backendMessage in AuthUserMessages.safeMessages) {
        return backendMessage
    }
    return when {
        backendMessage?.contains("Active shift assignment not found", ignoreCase = true) == true ->
            AuthUserMessages.NoCurrentShift
        backendMessage?.contains("No active shift", ignoreCase = true) == true ->
            AuthUserMessages.NoCurrentShift
        backendMessage?.contains("attendance check out", ignoreCase = true) == true ->
            AuthUserMessages.OutsideGeofenceCheckout
        backendMessage?.contains("attendance check in", ignoreCase = true) == true ->
            AuthUserMessages.OutsideGeofence
        backendMessage?.contains("Location is required", ignoreCase = true) == true ->
            AuthUserMessages.LocationUnavailable
        backendMessage?.contains("site geofence is unavailable", ignoreCase = true) == true ->
            AuthUserMessages.SiteGeofenceUnavailable
        backendMessage?.contains("assigned site", ignoreCase = true) == true ->
            AuthUserMessages.NoAssignedSite
        exception.code() == 404 -> AuthUserMessages.NoCurrentShift
        exception.code() == 403 -> AuthUserMessages.AttendanceActionUnavailable
        else -> null
    }
}

/**
 * HTTP status is not inspected here, so every HttpException falls to the else branch and becomes
 * IncidentSubmissionUnavailable.
 */
internal fun Throwable.toSafeIncidentFailure(): Throwable =
    when {
        this is CancellationException -> this
        this is AuthUserVisibleException -> this
        this is java.io.IOException -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
        else -> AuthUserVisibleException(AuthUserMessages.IncidentSubmissionUnavailable)
    }

internal fun Throwable.toSafeGuardWorkflowFailure(): Throwable {
    // Only the outer throwable is tested for cancellation, before any unwrapping.
    if (this is CancellationException) return this
    val unwrapped = unwrapWorkflowThrowable(this)
    return when {
        unwrapped is AuthUserVisibleException -> unwrapped
        unwrapped is java.io.IOException -> AuthUserVisibleException(AuthUserMessages.NetworkUnavailable)
        unwrapped is HttpException -> AuthUserVisibleException(
            toSafeGuardWorkflowHttpMessage(unwrapped)
                ?: AuthUserMessages.GuardWorkflowUnavailable,
        )

        else -> AuthUserVisibleException(AuthUserMessages.GuardWorkflowUnavailable)
    }
}

/**
 * Follows the cause chain to its innermost throwable, using the reflection accessors for
 * invocation wrappers. For example, an UndeclaredThrowableException wrapping an HttpException
 * returns the HttpException, so the caller matches on the real type.
 */
private fun unwrapWorkflowThrowable(throwable: Throwable): Throwable {
    var current = throwable
    while (true) {
        // The identity check stops a throwable that names itself as its own cause from looping
        // forever.
        val next = when (current) {
            is java.lang.reflect.InvocationTargetException -> current.targetException
            is java.lang.reflect.UndeclaredThrowableException -> current.undeclaredThrowable
            else -> current.cause?.takeIf { it !== current }
        } ?: return current
        current = next
    }
}

/**
 * Returns null when nothing matches, so the caller uses GuardWorkflowUnavailable. The 'Move closer
 * to the checkpoint' and 'required checkpoint' branches return the server text itself rather than
 * a fixed message.
 */
private fun toSafeGuardWorkflowHttpMessage(exception: HttpException): String? {
    val backendMessage = backendErrorMessage(exception)
    if (backendMessage != null && backendMessage in AuthUserMessages.safeMessages) {
        return backendMessage
    }
    return when {
        backendMessage?.startsWith("Move closer to the checkpoint", ignoreCase = true) == true -> backendMessage
        backendMessage?.contains("already verified", ignoreCase = true) == true -> AuthUserMessages.PatrolCheckpointAlreadyVerified
        backendMessage?.contains("GPS accuracy improves", ignoreCase = true) == true -> AuthUserMessages.PatrolLocationVerificationUnavailable
        backendMessage?.contains("Location evidence is required", ignoreCase = true) == true -> AuthUserMessages.PatrolLocationVerificationUnavailable
        backendMessage?.contains("not part of the active patrol route", ignoreCase = true) == true -> AuthUserMessages.PatrolCheckpointUnavailable
        backendMessage?.contains("required checkpoint", ignoreCase = true) == true -> backendMessage
        // This must stay above the next branch, whose phrase is a prefix of this one. 'Active
        // patrol run is unavailable for completion' gives PatrolCompletionUnavailable only because
        // this line is tried first.
        backendMessage?.contains("Active patrol run is unavailable for completion", ignoreCase = true) == true -> AuthUserMessages.PatrolCompletionUnavailable
        backendMessage?.contains("Active patrol run is unavailable", ignoreCase = true) == true -> AuthUserMessages.PatrolRunUnavailable
        backendMessage?.contains("shift assignment not found", ignoreCase = true) == true -> AuthUserMessages.DarCurrentShiftUnavailable
        backendMessage?.contains("current shift", ignoreCase = true) == true -> AuthUserMessages.DarCurrentShiftUnavailable
        backendMessage?.contains("guard, site, supervisor, or shift", ignoreCase = true) == true -> AuthUserMessages.DarContextUnavailable
        // This broad catch-all takes any message that mentions site. It sits after the 'guard,
        // site, supervisor, or shift' branch, which would otherwise be swallowed here.
        backendMessage?.contains("site", ignoreCase = true) == true -> AuthUserMessages.NoAssignedSite
        exception.code() == 403 -> AuthUserMessages.DarPermissionUnavailable
        exception.code() == 404 -> AuthUserMessages.DarContextUnavailable
        else -> null
    }
}

/**
 * Returns null if reading the body fails, if there is no response, or if the body is blank.
 */
private fun backendErrorMessage(exception: HttpException): String? {
    val raw = runCatching { exception.response()?.errorBody()?.string() }.getOrNull()
    if (raw.isNullOrBlank()) return null

    // Expects a body shaped like {"error":{"message":"..."}}. A non-JSON body throws inside
    // runCatching and a missing or blank message gives null, and both lead to the regex fallback.
    val parsedMessage = runCatching {
        JSONObject(raw)
            .optJSONObject("error")
            ?.optString("message")
            ?.takeIf { it.isNotBlank() }
            ?.trim()
    }.getOrNull()

    return parsedMessage ?: extractMessageField(raw)
}

/**
 * Finds the first "message" key with a non-empty string value anywhere in the raw text, capturing
 * up to the next double quote, so it also works on bodies that are not valid JSON.
 */
private fun extractMessageField(body: String): String? {
    val regex = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"")
    return regex.find(body)
        ?.groupValues
        ?.getOrNull(1)
        ?.replace("\\\"", "\"")
        ?.takeIf { it.isNotBlank() }
        ?.trim()
}
