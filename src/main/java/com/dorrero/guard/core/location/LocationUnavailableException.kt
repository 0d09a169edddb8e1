/*
 * Has no message or cause, so it is distinguished from the other location exceptions only by its
 * class.
 */
package com.dorrero.guard.core.location

class LocationUnavailableException : Exception()
