package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import java.util.concurrent.CancellationException
import org.json.JSONObject
import retrofit2.HttpException

internal fun Throwable.toSafeLoginFailure(): Throwable =
    when {
        // Cancellation is returned unchanged so coroutine cancellation keeps propagating instead
        // of turning into a login error message.
        this is CancellationException -> this
        this is HttpException && code() == 401 -> AuthUserVisibleException("Invalid Employee ID or password.")
        this is HttpException && code() == 400 -> AuthUserVisibleException("BravoOs tenant could not be verified. Please check the demo configuration and try again.")
        this is HttpException && code() == 403 -> AuthUserVisibleException("The Guard App is not enabled for this tenant or role. Please contact your supervisor.")
        this is HttpException && code() == 426 -> AuthUserVisibleException("A BravoOs Guard App update is required before you can continue.")
        // Any HTTP status not listed above, like any IO failure, shows the connection message. The
        // else branch gives the same text for everything else.
        this is java.io.IOException || this is HttpException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
    }

/**
 * Unlike login, failures other than IO or the listed statuses report that login succeeded but the
 * guard profile did not load.
 */
internal fun Throwable.toSafeBootstrapFailure(): Throwable =
    when {
        this is CancellationException -> this
        this is HttpException && code() == 400 -> AuthUserVisibleException("BravoOs tenant could not be verified. Please check the demo configuration and try again.")
        this is HttpException && code() == 403 -> AuthUserVisibleException("The Guard App is not enabled for this tenant or role. Please contact your supervisor.")
        this is HttpException && code() == 426 -> AuthUserVisibleException("A BravoOs Guard App update is required before you can continue.")
        this is java.io.IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Login successful, but guard profile could not be loaded. Please try again or contact your supervisor.")
    }

internal fun Throwable.toSafeAttendanceFailure(): Throwable =
    when {
        this is CancellationException -> this
        // An already user-visible exception passes through so its message is not replaced by a
        // generic one.
        this is AuthUserVisibleException -> this
        // This must stay before the general HttpException branch, which would otherwise catch 409
        // first.
        this is HttpException && code() == 409 -> AuthUserVisibleException("You are already checked in.")
        this is HttpException -> AuthUserVisibleException(
            toSafeAttendanceHttpMessage(this)
                ?: "Unable to complete attendance action. Please try again or contact your supervisor.",
        )

        this is java.io.IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Unable to complete attendance action. Please try again or contact your supervisor.")
    }

private fun toSafeAttendanceHttpMessage(exception: HttpException): String? {
    val backendMessage = backendErrorMessage(exception)
    // Backend text is shown word for word only if it is in AuthUserMessages.safeMessages. Any
    // other text is only matched against phrases below and replaced with fixed wording.
    if (backendMessage != null && backendMessage in AuthUserMessages.safeMessages) {
        return backendMessage
    }
    return when {
        backendMessage?.contains("Active shift assignment not found", ignoreCase = true) == true ->
            "No current shift was found. Please refresh or contact your supervisor."
        backendMessage?.contains("No active shift", ignoreCase = true) == true ->
            "No current shift was found. Please refresh or contact your supervisor."
        backendMessage?.contains("attendance check out", ignoreCase = true) == true ->
            "You must be inside the assigned site area before checking out."
        backendMessage?.contains("attendance check in", ignoreCase = true) == true ->
            "You must be inside the assigned site area before checking in."
        backendMessage?.contains("Location is required", ignoreCase = true) == true ->
            "Location is unavailable right now. Please check GPS and try again."
        // This is checked before "assigned site" because "Assigned site geofence is unavailable"
        // contains both phrases.
        backendMessage?.contains("site geofence is unavailable", ignoreCase = true) == true ->
            "Assigned site geofence is unavailable. Contact your supervisor."
        backendMessage?.contains("assigned site", ignoreCase = true) == true ->
            "No assigned site was found. Please contact your supervisor."
        // Status codes are consulted only when no phrase matched. Any other status returns null,
        // and the caller uses its generic text.
        exception.code() == 404 -> "No current shift was found. Please refresh or contact your supervisor."
        exception.code() == 403 -> "Unable to complete attendance action. Please try again or contact your supervisor."
        else -> null
    }
}

internal fun Throwable.toSafeIncidentFailure(): Throwable =
    when {
        this is CancellationException -> this
        this is AuthUserVisibleException -> this
        // HTTP errors here are not inspected and always get the generic submit message.
        this is java.io.IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Unable to submit incident report. Please try again or contact your supervisor.")
    }

internal fun Throwable.toSafeGuardWorkflowFailure(): Throwable {
    // Cancellation is checked before unwrapping so the original exception is rethrown as is.
    if (this is CancellationException) return this
    val unwrapped = unwrapWorkflowThrowable(this)
    return when {
        unwrapped is AuthUserVisibleException -> unwrapped
        unwrapped is java.io.IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        unwrapped is HttpException -> AuthUserVisibleException(
            toSafeGuardWorkflowHttpMessage(unwrapped)
                ?: "Unable to complete this guard workflow. Please refresh and try again.",
        )

        else -> AuthUserVisibleException("Unable to complete this guard workflow. Please refresh and try again.")
    }
}

/**
 * Peels reflection wrappers and then cause links down to the innermost throwable. It stops when
 * there is no cause or a cause points to itself.
 */
private fun unwrapWorkflowThrowable(throwable: Throwable): Throwable {
    var current = throwable
    while (true) {
        val next = when (current) {
            is java.lang.reflect.InvocationTargetException -> current.targetException
            is java.lang.reflect.UndeclaredThrowableException -> current.undeclaredThrowable
            else -> current.cause?.takeIf { it !== current }
        } ?: return current
        current = next
    }
}

private fun toSafeGuardWorkflowHttpMessage(exception: HttpException): String? {
    val backendMessage = backendErrorMessage(exception)
    if (backendMessage != null && backendMessage in AuthUserMessages.safeMessages) {
        return backendMessage
    }
    return when {
        // The backend's own wording is kept here so any distance detail in it reaches the guard.
        backendMessage?.startsWith("Move closer to the checkpoint", ignoreCase = true) == true -> backendMessage
        backendMessage?.contains("already verified", ignoreCase = true) == true -> "This checkpoint is already verified for the active patrol."
        backendMessage?.contains("GPS accuracy improves", ignoreCase = true) == true -> "Unable to verify your location. Try again when GPS accuracy improves."
        backendMessage?.contains("Location evidence is required", ignoreCase = true) == true -> "Unable to verify your location. Try again when GPS accuracy improves."
        backendMessage?.contains("not part of the active patrol route", ignoreCase = true) == true -> "Checkpoint is not part of the active patrol route or is unavailable."
        backendMessage?.contains("required checkpoint", ignoreCase = true) == true -> backendMessage
        // The longer "for completion" phrase must come before the shorter one, which also matches
        // it.
        backendMessage?.contains("Active patrol run is unavailable for completion", ignoreCase = true) == true -> "Active patrol run is unavailable for completion."
        backendMessage?.contains("Active patrol run is unavailable", ignoreCase = true) == true -> "Active patrol run is unavailable for checkpoint verification."
        backendMessage?.contains("shift assignment not found", ignoreCase = true) == true -> "No active shift is available for DAR submission. Please refresh or contact your supervisor."
        backendMessage?.contains("current shift", ignoreCase = true) == true -> "No active shift is available for DAR submission. Please refresh or contact your supervisor."
        // This must come before the plain "site" test, because this phrase also contains "site".
        backendMessage?.contains("guard, site, supervisor, or shift", ignoreCase = true) == true -> "Current shift attendance was not found for DAR submission. Please refresh and try again."
        // This broad catch-all must stay below every more specific phrase.
        backendMessage?.contains("site", ignoreCase = true) == true -> "No assigned site was found. Please contact your supervisor."
        exception.code() == 403 -> "You do not have permission to complete this DAR action. Please contact your supervisor."
        exception.code() == 404 -> "Current shift attendance was not found for DAR submission. Please refresh and try again."
        else -> null
    }
}

private fun backendErrorMessage(exception: HttpException): String? {
    // Reading the error body consumes it, and any read failure yields null rather than an
    // exception.
    val raw = runCatching { exception.response()?.errorBody()?.string() }.getOrNull()
    if (raw.isNullOrBlank()) return null

    // Expects {"error":{"message":"..."}}. optString gives "" when the key is missing, so blank
    // values fall through.
    val parsedMessage = runCatching {
        JSONObject(raw)
            .optJSONObject("error")
            ?.optString("message")
            ?.takeIf { it.isNotBlank() }
            ?.trim()
    }.getOrNull()

    // If JSON parsing fails or the shape differs, the first "message" string anywhere in the raw
    // body is used.
    return parsedMessage ?: extractMessageField(raw)
}

private fun extractMessageField(body: String): String? {
    // For example, {"detail":{"message":" No active shift "}} yields "No active shift" after trim.
    val regex = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"")
    return regex.find(body)
        ?.groupValues
        ?.getOrNull(1)
        ?.replace("\\\"", "\"")
        ?.takeIf { it.isNotBlank() }
        ?.trim()
}
