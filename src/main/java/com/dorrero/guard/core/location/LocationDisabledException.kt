/*
 * Has no message or cause, so callers tell it apart only by its type.
 */
package com.dorrero.guard.core.location

class LocationDisabledException : Exception()
