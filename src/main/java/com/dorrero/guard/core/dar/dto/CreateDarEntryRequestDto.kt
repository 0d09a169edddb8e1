/*
 * One entry of a report being created, sent with snake_case JSON keys; description and timestamp
 * may be left null.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class CreateDarEntryRequestDto(
    @SerializedName("entry_type")
    val entryType: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("entry_timestamp")
    val entryTimestamp: String? = null
)
