package com.dorrero.guard.rules

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.BootstrapDto
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.auth.repository.toSession
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.dar.dto.CreateDarRequestDto
import com.dorrero.guard.core.dar.dto.UpdateDarRequestDto
import com.dorrero.guard.core.dar.model.DarDraft
import com.google.gson.Gson
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * BackendAuthRepository's choice of patrol run, route and checkpoints and its DAR requests, against a
 * GuardBackendApi answering each call by name with the given `data` JSON and recording the calls.
 */
class GuardWorkflowRulesTest {
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    private var answers: Map<String, (List<Any?>) -> String> = emptyMap()

    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GuardBackendApi::class.java), object : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>): Any? {
            val params = args.dropLast(1) // the last argument is the suspend call's continuation
            calls += method.name to params
            val type = ((method.genericParameterTypes.last() as ParameterizedType).actualTypeArguments[0] as WildcardType).lowerBounds[0]
            return Gson().fromJson("""{"success":true,"data":${answers.getValue(method.name)(params)}}""", type)
        }
    }) as GuardBackendApi

    private val repository = BackendAuthRepository(api, object : SecureTokenStorage {
        override fun read() = AuthTokens("access", "refresh")
        override fun save(tokens: AuthTokens) = Unit
        override fun clear() = Unit
    })

    private fun session(shift: String = """{"shift_code":"SHIFT-DAY","start_time":"06:00:00","end_time":"18:00:00"}""") = Gson().fromJson(
        """{"guard":{"employee_id":"EMP-1","user_code":"U-1","full_name":"Ada Obi","status":"active"},
        "assigned_site":{"site_code":"SITE-1","site_name":"Yard","latitude":6.4,"longitude":3.4,"geofence_radius_meters":150},
        "current_shift":$shift,"modules":{"attendance":true,"dar":true,"incidents":true,"patrol":true}}""",
        BootstrapDto::class.java,
    ).toSession()

    private fun run(number: String, route: String, status: String, start: String?) =
        """{"run_number":"$number","route_code":"$route","run_status":"$status","completion_percentage":0,"scheduled_start_time":${start?.let { "\"$it\"" }}}"""

    private fun routeJson(code: String) = """{"route_code":"$code","site_code":"SITE-1","route_name":"Route $code","route_type":"perimeter"}"""

    private val routeCheckpoints = """{"route_checkpoints":[
        {"checkpoint_code":"CP-C","checkpoint_name":"C","sequence_number":3,"mandatory":true},
        {"checkpoint_code":"CP-A","checkpoint_name":"A","sequence_number":1,"mandatory":true}]}"""

    private fun called(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun earliestScheduledRunIsOfferedWithItsRoutesCheckpointsInSequence() = runBlocking {
        answers = mapOf(
            "listGuardPatrolRuns" to { p ->
                val runs = if (p[4] == "scheduled") listOf(
                    run("RUN-3", "R-X", "scheduled", "2026-01-01T10:00:00Z"),
                    run("RUN-2", "R-X", "scheduled", "2026-01-01T09:00:00Z"),
                    run("RUN-1", "R-B", "scheduled", "2026-01-01T09:00:00Z"),
                ) else emptyList()
                """{"patrol_runs":$runs}"""
            },
            "getPatrolRoute" to { p -> """{"patrol_route":${routeJson(p[1] as String)}}""" },
            "listRouteCheckpoints" to { routeCheckpoints },
        )
        val workflow = repository.loadPatrolWorkflow(session())
        assertNull(workflow.activeRun)
        assertEquals("RUN-1", workflow.assignedRun?.runNumber)
        assertEquals("R-B", workflow.route?.routeCode)
        assertEquals(listOf("CP-A" to "pending", "CP-C" to "pending"), workflow.checkpoints.map { it.checkpointCode to it.verificationStatus })
        assertEquals(listOf("in_progress", "scheduled"), called("listGuardPatrolRuns").map { it[4] })
        assertEquals(listOf("R-B"), called("listRouteCheckpoints").map { it[1] })
    }

    @Test
    fun runInProgressIsActiveWithItsLiveCheckpoints() = runBlocking {
        answers = mapOf(
            "listGuardPatrolRuns" to { p -> """{"patrol_runs":[${run("RUN-9", "R-B", p[4] as String, null)}]}""" },
            "getPatrolRoute" to { """{"patrol_route":${routeJson("R-B")}}""" },
            "getLivePatrolRun" to {
                """{"live_patrol":{"run_number":"RUN-9","checkpoints":[
                {"checkpoint_code":"CP-B","sequence_number":2,"verification_status":"exception",
                 "exception":{"exception_number":"EXC-1","status":"pending","reason":"access_blocked"}},
                {"checkpoint_code":"CP-A","checkpoint_name":"A","sequence_number":1,"verified_at":"2026-01-01T09:05:00Z"},
                {"checkpoint_code":"CP-0","checkpoint_name":"Gate"}]}}"""
            },
        )
        val workflow = repository.loadPatrolWorkflow(session())
        assertEquals("RUN-9", workflow.activeRun?.runNumber)
        assertNull(workflow.assignedRun)
        assertEquals(
            listOf("Gate" to "pending", "A" to "verified", "CP-B" to "exception"),
            workflow.checkpoints.map { it.checkpointName to it.verificationStatus },
        )
        assertEquals("access_blocked", workflow.checkpoints.last().exception?.reason)
        assertEquals(listOf("in_progress"), called("listGuardPatrolRuns").map { it[4] })
        assertEquals(emptyList<Any>(), called("listRouteCheckpoints"))
    }

    @Test
    fun withoutRunsTheSitesFirstRouteIsShownAndWithoutRoutesNothing() = runBlocking {
        var routes = listOf(routeJson("R-1"), routeJson("R-2"))
        answers = mapOf(
            "listGuardPatrolRuns" to { """{"patrol_runs":[]}""" },
            "listPatrolRoutes" to { """{"patrol_routes":$routes}""" },
            "listRouteCheckpoints" to { routeCheckpoints },
        )
        val workflow = repository.loadPatrolWorkflow(session())
        assertEquals("R-1" to 2, workflow.route?.routeCode to workflow.checkpoints.size)
        assertNull(workflow.activeRun ?: workflow.assignedRun)
        assertEquals("SITE-1", called("listPatrolRoutes").single()[1])

        routes = emptyList()
        val empty = repository.loadPatrolWorkflow(session())
        assertNull(empty.route)
        assertEquals(emptyList<Any>(), empty.checkpoints)
    }

    private val report = """{"report":{"dar_number":"DAR-7","employee_id":"EMP-1","site_code":"SITE-1","report_date":"2026-01-01","report_status":"draft"}}"""

    @Test
    fun darDraftIsCreatedWithFourSectionsAndSubmissionUpdatesTheCurrentReport() = runBlocking {
        answers = mapOf("createDar" to { report }, "updateDar" to { report })
        repository.createDarDraft(session(), DarDraft("Quiet shift", " ", "Gate 2 light out", "  "))
        val draft = called("createDar").single()[1] as CreateDarRequestDto
        assertEquals(listOf("EMP-1", "SITE-1", "SHIFT-DAY", LocalDate.now(ZoneOffset.UTC).toString(), "draft"),
            listOf(draft.employeeId, draft.siteCode, draft.shiftCode, draft.reportDate, draft.reportStatus))
        assertNull(draft.submittedAt ?: draft.notes)
        assertEquals(
            listOf("routine_check" to "Quiet shift", "safety_observation" to null, "maintenance_issue" to "Gate 2 light out", "other" to null),
            draft.entries.map { it.entryType to it.description },
        )

        repository.submitDar(session(), DarDraft("Quiet shift", "", "", " Handed over "), "DAR-7")
        val (_, darNumber, update) = called("updateDar").single()
        assertEquals("DAR-7", darNumber)
        update as UpdateDarRequestDto
        assertEquals("submitted" to "Handed over", update.reportStatus to update.notes)
        assertNotNull(update.submittedAt)
        assertEquals(1, called("createDar").size)
    }

    @Test
    fun darWithoutCurrentShiftIsRefusedBeforeAnyCall() = runBlocking {
        val failure = runCatching { repository.submitDar(session(shift = "null"), DarDraft("s", "", "", ""), null) }.exceptionOrNull()
        assertEquals(AuthUserMessages.DarCurrentShiftUnavailable, failure?.message)
        assertEquals(emptyList<Any>(), calls)
    }

    @Test
    fun todaysDarIsCurrentElseTheLatest() = runBlocking {
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        fun dar(number: String, date: String) =
            """{"dar_number":"$number","employee_id":"EMP-1","site_code":"SITE-1","report_date":"$date","report_status":"draft"}"""
        var reports = listOf(dar("DAR-2", "2020-01-02"), dar("DAR-3", today))
        answers = mapOf("listGuardDar" to { """{"reports":$reports}""" })
        assertEquals("DAR-3", repository.loadDarWorkflow(session()).currentReport?.darNumber)
        reports = listOf(dar("DAR-2", "2020-01-02"), dar("DAR-1", "2020-01-01"))
        val workflow = repository.loadDarWorkflow(session())
        assertEquals("DAR-2" to 2, workflow.currentReport?.darNumber to workflow.recentReports.size)
        assertEquals("SHIFT-DAY", called("listGuardDar").last()[4])
    }
}
