/*
 * Maps a shift code and its start and end times, which are kept as unparsed strings.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapShiftDto(
    @SerializedName("shift_code") val shiftCode: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
)
