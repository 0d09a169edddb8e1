/*
 * Exception carrying only a message, passed to Exception unchanged.
 */
package com.dorrero.guard.core.auth.model

class AuthUserVisibleException(
    message: String,
) : Exception(message)
