/*
 * Four on/off flags, one for each guard feature area.
 */
package com.dorrero.guard.core.auth.model

data class EnabledGuardModules(
    val attendance: Boolean,
    val dar: Boolean,
    val incidents: Boolean,
    val patrol: Boolean,
)
