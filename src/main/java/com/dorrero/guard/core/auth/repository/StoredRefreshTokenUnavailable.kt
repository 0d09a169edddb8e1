/*
 * Declares an internal exception type that carries no message or cause.
 */
package com.dorrero.guard.core.auth.repository

/**
 * Only its type distinguishes it, so callers catch it by class.
 */
internal class StoredRefreshTokenUnavailable : Exception()
