/*
 * Has no message or cause; catch sites recognise it only by its class.
 */
package com.dorrero.guard.core.location

class LocationPermissionRequiredException : Exception()
