package com.dorrero.guard

import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.ExperimentalComposeRuntimeApi
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZzzProbeTmpTest {
    @OptIn(ExperimentalComposeRuntimeApi::class)
    @Test
    fun probe() {
        Recomposer.runningRecomposers.value.forEach { println("PROBE recomposer state=${it.state} pending=${it.hasPendingWork} $it") }
        println("PROBE count=" + Recomposer.runningRecomposers.value.size)
        Thread.getAllStackTraces().keys.forEach { println("PROBE thread ${it.name} ${it.state}") }
    }
}
