/*
 * Declares the Retrofit contract the guard app uses to reach its backend, with each suspend method
 * mapping to exactly one HTTP call under api/v1. Retrofit generates the implementation from the
 * annotations. Requests travel as DTO bodies, path segments or query parameters, and responses are
 * parsed into envelope DTOs by the converter configured on the Retrofit instance. Only login,
 * refresh and appVersion omit the Authorization header. Every other method takes its value as an
 * argument, so callers must carry the credential themselves and pass it on each call.
 */
package com.dorrero.guard.core.auth.api

import com.dorrero.guard.core.attendance.dto.AttendanceCalendarEnvelopeDto
import com.dorrero.guard.core.attendance.dto.AttendanceEnvelopeDto
import com.dorrero.guard.core.attendance.dto.CheckInRequestDto
import com.dorrero.guard.core.attendance.dto.CheckOutRequestDto
import com.dorrero.guard.core.auth.dto.BootstrapEnvelopeDto
import com.dorrero.guard.core.auth.dto.ChangePasswordRequestDto
import com.dorrero.guard.core.auth.dto.CurrentUserEnvelopeDto
import com.dorrero.guard.core.auth.dto.DeviceRegistrationEnvelopeDto
import com.dorrero.guard.core.auth.dto.DeviceRegistrationRequestDto
import com.dorrero.guard.core.auth.dto.LocationPingEnvelopeDto
import com.dorrero.guard.core.auth.dto.LocationPingRequestDto
import com.dorrero.guard.core.auth.dto.LoginEnvelopeDto
import com.dorrero.guard.core.auth.dto.LoginRequestDto
import com.dorrero.guard.core.auth.dto.RefreshRequestDto
import com.dorrero.guard.core.dar.dto.CreateDarEntryRequestDto
import com.dorrero.guard.core.dar.dto.CreateDarRequestDto
import com.dorrero.guard.core.dar.dto.DarEnvelopeDto
import com.dorrero.guard.core.dar.dto.DarListEnvelopeDto
import com.dorrero.guard.core.dar.dto.UpdateDarRequestDto
import com.dorrero.guard.core.incident.dto.CreateIncidentRequestDto
import com.dorrero.guard.core.incident.dto.GeofenceAlertRequestDto
import com.dorrero.guard.core.incident.dto.IncidentEnvelopeDto
import com.dorrero.guard.core.incident.dto.IncidentListEnvelopeDto
import com.dorrero.guard.core.incident.dto.SendSosRequestDto
import com.dorrero.guard.core.patrol.dto.CheckpointScanEnvelopeDto
import com.dorrero.guard.core.patrol.dto.CheckpointScansEnvelopeDto
import com.dorrero.guard.core.patrol.dto.CreateCheckpointExceptionRequestDto
import com.dorrero.guard.core.patrol.dto.CreateCheckpointScanRequestDto
import com.dorrero.guard.core.patrol.dto.PatrolCheckpointExceptionEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolLiveRunEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolRouteCheckpointsEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolRouteEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolRoutesEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolRunEnvelopeDto
import com.dorrero.guard.core.patrol.dto.PatrolRunsEnvelopeDto
import com.dorrero.guard.core.patrol.dto.StartPatrolRunRequestDto
import com.dorrero.guard.core.update.AppVersionEnvelopeDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL and keeps any
 * path prefix it has. Because every method is suspend, a non-2xx response surfaces as a thrown
 * HttpException rather than an envelope, so callers must catch it.
 */
interface GuardBackendApi {
    /**
     * Sends credentials without an Authorization header. It shares LoginEnvelopeDto with refresh,
     * so both results can go through the same parsing and storage path.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequestDto): LoginEnvelopeDto

    @POST("api/v1/auth/refresh")
    suspend fun refresh(@Body request: RefreshRequestDto): LoginEnvelopeDto

    /**
     * The header string is sent exactly as given, and no scheme prefix is added here. The caller
     * must therefore pass the complete header value.
     */
    @GET("api/v1/auth/me")
    suspend fun me(@Header("Authorization") authorization: String): CurrentUserEnvelopeDto

    @POST("api/v1/auth/change-password")
    suspend fun changePassword(
        @Header("Authorization") authorization: String,
        @Body request: ChangePasswordRequestDto,
    ): CurrentUserEnvelopeDto

    @GET("api/v1/guard-app/bootstrap")
    suspend fun bootstrap(@Header("Authorization") authorization: String): BootstrapEnvelopeDto

    /**
     * Both dates are plain strings forwarded without validation, so their format must match what
     * the server expects.
     */
    @GET("api/v1/guard-app/attendance-calendar")
    suspend fun attendanceCalendar(
        @Header("Authorization") authorization: String,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
    ): AttendanceCalendarEnvelopeDto

    @POST("api/v1/guard-app/devices")
    suspend fun registerDevice(
        @Header("Authorization") authorization: String,
        @Body request: DeviceRegistrationRequestDto,
    ): DeviceRegistrationEnvelopeDto

    /**
     * Carries no body, and the request consists only of the header. It reuses the registration
     * envelope type for its response.
     */
    @POST("api/v1/guard-app/devices/logout")
    suspend fun unregisterDevice(@Header("Authorization") authorization: String): DeviceRegistrationEnvelopeDto

    /**
     * Unauthenticated, so it can run before any login. The version code is sent as decimal text,
     * for example version_code=42.
     */
    @GET("api/v1/app-version")
    suspend fun appVersion(
        @Query("app") app: String,
        @Query("version_code") versionCode: Int,
    ): AppVersionEnvelopeDto

    @POST("api/v1/guard-app/location-pings")
    suspend fun recordLocationPing(
        @Header("Authorization") authorization: String,
        @Body request: LocationPingRequestDto,
    ): LocationPingEnvelopeDto

    @GET("api/v1/patrol-routes/{route_code}")
    suspend fun getPatrolRoute(
        @Header("Authorization") authorization: String,
        @Path("route_code") routeCode: String,
    ): PatrolRouteEnvelopeDto

    /**
     * The Kotlin defaults are filled in at the call site, so calling with only the header and
     * siteCode sends status=active&page=1&per_page=10.
     */
    @GET("api/v1/patrol-routes")
    suspend fun listPatrolRoutes(
        @Header("Authorization") authorization: String,
        @Query("site_code") siteCode: String,
        @Query("status") status: String = "active",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 10,
    ): PatrolRoutesEnvelopeDto

    @GET("api/v1/patrol-routes/{route_code}/checkpoints")
    suspend fun listRouteCheckpoints(
        @Header("Authorization") authorization: String,
        @Path("route_code") routeCode: String,
    ): PatrolRouteCheckpointsEnvelopeDto

    /**
     * Retrofit omits query parameters whose value is null. Calling with just the header and "E1"
     * therefore requests guards/E1/patrol-runs?page=1&per_page=10 with no site, route or status
     * filter.
     */
    @GET("api/v1/guards/{employee_id}/patrol-runs")
    suspend fun listGuardPatrolRuns(
        @Header("Authorization") authorization: String,
        @Path("employee_id") employeeId: String,
        @Query("site_code") siteCode: String? = null,
        @Query("route_code") routeCode: String? = null,
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 10,
    ): PatrolRunsEnvelopeDto

    /**
     * The page size defaults to 25 here, unlike the other list calls, which default to 10. A null
     * shiftCode drops the shift_code filter.
     */
    @GET("api/v1/guards/{employee_id}/dar")
    suspend fun listGuardDar(
        @Header("Authorization") authorization: String,
        @Path("employee_id") employeeId: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 25,
        @Query("shift_code") shiftCode: String? = null,
    ): DarListEnvelopeDto

    @GET("api/v1/guards/{employee_id}/incidents")
    suspend fun listGuardIncidents(
        @Header("Authorization") authorization: String,
        @Path("employee_id") employeeId: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 10,
    ): IncidentListEnvelopeDto

    /**
     * Path values are URL-encoded by Retrofit by default, so a run number containing a slash stays
     * inside one segment instead of changing the route.
     */
    @GET("api/v1/patrol-runs/{run_number}/live")
    suspend fun getLivePatrolRun(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
    ): PatrolLiveRunEnvelopeDto

    @GET("api/v1/patrol-runs/{run_number}/scans")
    suspend fun listCheckpointScans(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
    ): CheckpointScansEnvelopeDto

    /**
     * Creates a run from a typed DTO at the literal path patrol-runs/start. This is distinct from
     * startAssignedPatrolRun, whose path has an extra run-number segment.
     */
    @POST("api/v1/patrol-runs/start")
    suspend fun startPatrolRun(
        @Header("Authorization") authorization: String,
        @Body request: StartPatrolRunRequestDto,
    ): PatrolRunEnvelopeDto

    /**
     * Starts an existing run identified by its number. The body is a free-form string map, so its
     * keys are not checked at compile time and must match what the server reads.
     */
    @POST("api/v1/patrol-runs/{run_number}/start")
    suspend fun startAssignedPatrolRun(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Body request: Map<String, String>,
    ): PatrolRunEnvelopeDto

    @POST("api/v1/patrol-runs/{run_number}/scans")
    suspend fun createCheckpointScan(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Body request: CreateCheckpointScanRequestDto,
    ): CheckpointScanEnvelopeDto

    @POST("api/v1/patrol-runs/{run_number}/exceptions")
    suspend fun createCheckpointException(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Body request: CreateCheckpointExceptionRequestDto,
    ): PatrolCheckpointExceptionEnvelopeDto

    /**
     * Like the assigned start, completion sends an unchecked string map as its body. The run
     * number selects which run is closed.
     */
    @POST("api/v1/patrol-runs/{run_number}/complete")
    suspend fun completePatrolRun(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Body request: Map<String, String>,
    ): PatrolRunEnvelopeDto

    @POST("api/v1/dar")
    suspend fun createDar(
        @Header("Authorization") authorization: String,
        @Body request: CreateDarRequestDto,
    ): DarEnvelopeDto

    @PATCH("api/v1/dar/{dar_number}")
    suspend fun updateDar(
        @Header("Authorization") authorization: String,
        @Path("dar_number") darNumber: String,
        @Body request: UpdateDarRequestDto,
    ): DarEnvelopeDto

    /**
     * Returns Unit, so the response body is discarded. Success is known only from the call
     * returning without throwing, and the created entry must be fetched separately if needed.
     */
    @POST("api/v1/dar/{dar_number}/entries")
    suspend fun createDarEntry(
        @Header("Authorization") authorization: String,
        @Path("dar_number") darNumber: String,
        @Body request: CreateDarEntryRequestDto,
    )

    @POST("api/v1/incidents")
    suspend fun createIncident(
        @Header("Authorization") authorization: String,
        @Body request: CreateIncidentRequestDto,
    ): IncidentEnvelopeDto

    /**
     * Returns the same envelope type as createIncident, so an SOS result can be handled like any
     * created incident.
     */
    @POST("api/v1/guard-app/sos")
    suspend fun sendSos(
        @Header("Authorization") authorization: String,
        @Body request: SendSosRequestDto,
    ): IncidentEnvelopeDto

    /**
     * Returns Unit like createDarEntry. A normal return signals only a 2xx status, and no data
     * comes back.
     */
    @POST("api/v1/guard-app/geofence-alert")
    suspend fun reportGeofenceAlert(
        @Header("Authorization") authorization: String,
        @Body request: GeofenceAlertRequestDto,
    )

    /**
     * Check-in and check-out share AttendanceEnvelopeDto, so one handler can process either
     * result.
     */
    @POST("api/v1/attendance/check-in")
    suspend fun checkIn(
        @Header("Authorization") authorization: String,
        @Body request: CheckInRequestDto,
    ): AttendanceEnvelopeDto

    @POST("api/v1/attendance/check-out")
    suspend fun checkOut(
        @Header("Authorization") authorization: String,
        @Body request: CheckOutRequestDto,
    ): AttendanceEnvelopeDto
}
