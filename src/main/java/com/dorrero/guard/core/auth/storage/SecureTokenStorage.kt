/*
 * Abstracts reading, saving and clearing the stored auth token pair.
 */
package com.dorrero.guard.core.auth.storage

import com.dorrero.guard.core.auth.model.AuthTokens

interface SecureTokenStorage {
    fun read(): AuthTokens?

    fun save(tokens: AuthTokens)

    fun clear()
}
