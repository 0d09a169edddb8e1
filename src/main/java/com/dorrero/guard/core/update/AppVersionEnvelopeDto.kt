/*
 * Backend response wrapper holding a success flag plus a data payload.
 */
package com.dorrero.guard.core.update

data class AppVersionEnvelopeDto(val success: Boolean, val data: AppVersionDataDto)
