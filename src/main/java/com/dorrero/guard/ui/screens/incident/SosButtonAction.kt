/*
 * On tap, opens the SOS confirmation dialog, but only when no SOS is in progress and a session
 * exists with the incidents module enabled.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.auth.model.AuthSession

internal class SosButtonAction(
    private val session: AuthSession?,
    private val isSendingSos: MutableState<Boolean>,
    private val showSosConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (isSendingSos.value) return
        if (session == null) return
        // A null modules object or a null incidents flag counts as disabled.
        if (session.modules?.incidents != true) return
        showSosConfirmation.value = true
    }
}
