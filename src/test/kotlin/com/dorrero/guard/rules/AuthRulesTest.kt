/*
 * Checks that backend and transport failures are turned into fixed user messages. A helper builds
 * Retrofit HttpExceptions from a status and an optional JSON error message. Each mapper is run on
 * them, and the result is compared with AuthUserMessages constants and checked against the
 * safeMessages allowlist. A last test covers Employee ID canonicalising and the Login form's
 * validation messages.
 */
package com.dorrero.guard.rules

import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.repository.toSafeAttendanceFailure
import com.dorrero.guard.core.auth.repository.toSafeBootstrapFailure
import com.dorrero.guard.core.auth.repository.toSafeGuardWorkflowFailure
import com.dorrero.guard.core.auth.repository.toSafeLoginFailure
import com.dorrero.guard.ui.screens.auth.GuardLoginUsername
import com.dorrero.guard.ui.screens.auth.LoginFormState
import com.dorrero.guard.ui.screens.auth.LoginValidator
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** AuthErrorMapper against the AuthUserMessages allowlist, LoginValidator and GuardLoginUsername. */
class AuthRulesTest {
    /**
     * With a message, the error body is {"success":false,"error":{"message":...}}, so a mapper can
     * read the backend text; without one, the body is empty and only the status is left to map.
     */
    private fun http(code: Int, message: String? = null) = HttpException(
        Response.error<Any>(code, (message?.let { """{"success":false,"error":{"message":"$it"}}""" } ?: "").toResponseBody("application/json".toMediaType())),
    )

    @Test
    fun loginAndBootstrapFailuresMapToAllowlistedMessages() {
        // A 500 and an IOException both map to NetworkUnavailable, so a server failure at login
        // reads the same as lost connectivity.
        val login = mapOf(
            http(401) to AuthUserMessages.InvalidCredentials,
            http(400) to AuthUserMessages.TenantUnavailable,
            http(403) to AuthUserMessages.ModuleDisabled,
            http(426) to AuthUserMessages.ForceUpdateRequired,
            http(500) to AuthUserMessages.NetworkUnavailable,
            IOException() to AuthUserMessages.NetworkUnavailable,
        )
        login.forEach { (error, message) -> assertEquals(message, error.toSafeLoginFailure().message) }
        // For bootstrap, a 401 and an unrelated exception with raw text both give
        // BootstrapUnavailable; among these cases, only the IOException gives NetworkUnavailable.
        assertEquals(AuthUserMessages.BootstrapUnavailable, http(401).toSafeBootstrapFailure().message)
        assertEquals(AuthUserMessages.BootstrapUnavailable, IllegalStateException("raw").toSafeBootstrapFailure().message)
        assertEquals(AuthUserMessages.NetworkUnavailable, IOException().toSafeBootstrapFailure().message)
        // The Login form shows only allowlisted texts, so every mapped message must be in the list.
        login.keys.flatMap { listOf(it.toSafeLoginFailure(), it.toSafeBootstrapFailure()) }
            .forEach { assertTrue(it.message, it.message in AuthUserMessages.safeMessages) }
        // The same instance comes back rather than a mapped failure, so coroutine cancellation
        // keeps propagating instead of showing a message.
        val cancel = CancellationException()
        assertSame(cancel, cancel.toSafeLoginFailure())
    }

    @Test
    fun attendanceAndWorkflowFailuresKeepSafeBackendTextAndMapKnownPhrasesInOrder() {
        // A 409 gives AlreadyCheckedIn whatever the body says.
        assertEquals(AuthUserMessages.AlreadyCheckedIn, http(409, "anything").toSafeAttendanceFailure().message)
        // Backend text that equals an allowlisted message maps to that message.
        assertEquals(AuthUserMessages.OutsideGeofence, http(422, AuthUserMessages.OutsideGeofence).toSafeAttendanceFailure().message)
        assertEquals(AuthUserMessages.SiteGeofenceUnavailable, http(422, "Assigned site geofence is unavailable").toSafeAttendanceFailure().message)
        assertEquals(AuthUserMessages.NoAssignedSite, http(422, "No assigned site for guard").toSafeAttendanceFailure().message)
        // A 404 with no body maps to NoCurrentShift.
        assertEquals(AuthUserMessages.NoCurrentShift, http(404).toSafeAttendanceFailure().message)
        // Text outside the known phrases, such as a database error, is replaced by the generic
        // message, so server internals never reach the screen.
        assertEquals(AuthUserMessages.AttendanceActionUnavailable, http(500, "SQL error at row 3").toSafeAttendanceFailure().message)

        fun workflow(error: Throwable) = error.toSafeGuardWorkflowFailure().message
        // A checkpoint distance message passes through word for word, numbers included.
        assertEquals("Move closer to the checkpoint (42 m away).", workflow(http(422, "Move closer to the checkpoint (42 m away).")))
        // The completion phrase contains "Active patrol run is unavailable", so it must be matched
        // before that shorter phrase; in the other order, this line would give
        // PatrolRunUnavailable.
        assertEquals(AuthUserMessages.PatrolCompletionUnavailable, workflow(http(409, "Active patrol run is unavailable for completion")))
        assertEquals(AuthUserMessages.PatrolRunUnavailable, workflow(http(409, "Active patrol run is unavailable")))
        assertEquals(AuthUserMessages.DarContextUnavailable, workflow(http(422, "No guard, site, supervisor, or shift matched")))
        assertEquals(AuthUserMessages.NoAssignedSite, workflow(http(422, "Unknown site")))
        // A 403 with an empty body gives DarPermissionUnavailable.
        assertEquals(AuthUserMessages.DarPermissionUnavailable, workflow(http(403)))
        // The IOException is nested two causes deep, so the mapper has to walk the cause chain to
        // read it as a network failure.
        assertEquals(AuthUserMessages.NetworkUnavailable, workflow(InvocationTargetException(RuntimeException(IOException()))))
        assertEquals(AuthUserMessages.GuardWorkflowUnavailable, workflow(http(500, "NullPointerException in handler")))
    }

    @Test
    fun loginValidationChecksTheEmployeeIdSuffixAndPassword() {
        // Surrounding spaces are trimmed and the prefix is upper-cased.
        assertEquals("EMP-100234", GuardLoginUsername.toCanonicalUsername(" emp-100234 "))
        // A bare prefix with no digits canonicalises to the empty string, so the form below cannot
        // be submitted.
        assertEquals("", GuardLoginUsername.toCanonicalUsername("EMP-"))
        assertFalse(LoginFormState(employeeId = "EMP-", password = "Guard#2024").canSubmit)

        // Validating drops a stale formError and reports both fields as required.
        val empty = LoginValidator.validate(LoginFormState(formError = "old"))
        assertEquals(listOf("Employee ID is required.", "Password is required.", null), listOf(empty.employeeIdError, empty.passwordError, empty.formError))
        // "Guard#1" has 7 characters, one short of the 8-character minimum; "EMP-12345" is
        // rejected as an Employee ID.
        val short = LoginValidator.validate(LoginFormState(employeeId = "EMP-12345", password = "Guard#1"))
        assertEquals(listOf("Enter a valid Employee ID.", "Password must be at least 8 characters."), listOf(short.employeeIdError, short.passwordError))
        // The validated employeeId keeps only the digits after the prefix, "100234"; "Guard#20"
        // has exactly 8 characters and passes.
        val valid = LoginValidator.validate(LoginFormState(employeeId = " emp-100234", password = "Guard#20"))
        assertEquals(listOf("100234", null, null), listOf(valid.employeeId, valid.employeeIdError, valid.passwordError))
    }
}
