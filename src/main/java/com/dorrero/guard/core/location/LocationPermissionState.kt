/*
 * Records which location permissions are held and derives whether any foreground location access
 * is granted.
 */
package com.dorrero.guard.core.location

data class LocationPermissionState(
    val fineLocationGranted: Boolean,
    val coarseLocationGranted: Boolean,
    val backgroundLocationGranted: Boolean = false,
) {
    /**
     * Either fine or coarse is enough; background permission plays no part here.
     */
    val isGranted: Boolean get() = fineLocationGranted || coarseLocationGranted

    companion object {
        /**
         * A shared all-false state; isGranted on it is false.
         */
        val NotGranted = LocationPermissionState(
            fineLocationGranted = false,
            coarseLocationGranted = false,
            backgroundLocationGranted = false,
        )
    }
}
