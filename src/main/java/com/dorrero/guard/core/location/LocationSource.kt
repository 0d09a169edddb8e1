/*
 * Tags where a snapshot's coordinates came from; Unknown is the snapshot default.
 */
package com.dorrero.guard.core.location

enum class LocationSource {
    Fused,
    LastKnown,
    Unknown,
}
