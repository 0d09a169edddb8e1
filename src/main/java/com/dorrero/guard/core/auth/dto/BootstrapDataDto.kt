/*
 * Wraps the bootstrap object that sits under the envelope's data key.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapDataDto(
    @SerializedName("bootstrap")
    val bootstrap: BootstrapDto
)
