/*
 * Shows a form that makes the user replace a temporary password before going on, with a Log Out
 * button as the only other way out. The caller owns every piece of state: field text, per-field
 * errors, a form-level error and the submitting flag all arrive as MutableState objects, which
 * this code reads and writes. Typing into a field clears the errors that the edit could affect.
 * Pressing the button checks the fields here first, then runs onChangePassword in the given scope.
 * While that call runs, every field and both buttons are disabled.
 */
package com.dorrero.guard.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorrero.guard.ui.brand.GuardAppLogoMark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller must keep passing the same MutableState objects across recompositions, because the
 * remembered change handlers below hold on to the ones from the first composition.
 */
@Composable
internal fun PasswordResetRequiredScreenContent(
    brandName: String,
    onLogout: () -> Unit,
    currentPassword: MutableState<String>,
    currentPasswordError: MutableState<String?>,
    formError: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    newPassword: MutableState<String>,
    newPasswordError: MutableState<String?>,
    confirmPasswordError: MutableState<String?>,
    confirmPassword: MutableState<String>,
    coroutineScope: CoroutineScope,
    onChangePassword: suspend (String, String) -> Result<Unit>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(26.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        GuardAppLogoMark()
        Text(
            text = "Password Change Required",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The brand name is placed into the sentence before the word Guard, so a name "Acme" reads
        // "Acme Guard".
        Text(
            text = "You must change your temporary password before using $brandName Guard.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )

        PasswordField(
            value = currentPassword.value,
            onValueChange = remember {
                { value: String ->
                    currentPassword.value = value
                    // Editing clears this field's error and any server error, so stale messages
                    // disappear as soon as the user types.
                    currentPasswordError.value = null
                    formError.value = null
                }
            },
            label = "Current Password",
            enabled = !isSubmitting.value,
            errorMessage = currentPasswordError.value
        )
        PasswordField(
            value = newPassword.value,
            onValueChange = remember {
                { value: String ->
                    newPassword.value = value
                    // The confirm error is cleared here too, because a mismatch depends on both
                    // fields. Editing the confirm field does not clear this field's error, since
                    // that error is only about being empty.
                    newPasswordError.value = null
                    confirmPasswordError.value = null
                    formError.value = null
                }
            },
            label = "New Password",
            enabled = !isSubmitting.value,
            errorMessage = newPasswordError.value
        )
        PasswordField(
            value = confirmPassword.value,
            onValueChange = remember {
                { value: String ->
                    confirmPassword.value = value
                    confirmPasswordError.value = null
                    formError.value = null
                }
            },
            label = "Confirm New Password",
            enabled = !isSubmitting.value,
            errorMessage = confirmPasswordError.value
        )

        // formError is set only when onChangePassword fails and is cleared by any edit or a new
        // submit.
        formError.value?.let { error ->
            Text(
                text = error,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // All three checks run on every click, so every error shows at once. For example, current
        // "a", new "" and confirm "" flags only the new field, because two empty values still
        // match.
        Button(
            onClick = {
                // Validate the fields before submitting the change
                currentPasswordError.value =
                    if (currentPassword.value.isEmpty()) "Current password is required" else null
                newPasswordError.value =
                    if (newPassword.value.isEmpty()) "New password is required" else null
                confirmPasswordError.value =
                    if (confirmPassword.value != newPassword.value) "Passwords do not match" else null
                formError.value = null
                if (currentPasswordError.value == null &&
                    newPasswordError.value == null &&
                    confirmPasswordError.value == null
                ) {
                    // The flag is set before launching, so the next recomposition disables the
                    // inputs and buttons while the request runs.
                    isSubmitting.value = true
                    coroutineScope.launch {
                        // The values are read when the coroutine runs. The disabled fields keep
                        // them from changing in between. On success nothing else happens here, so
                        // any navigation must come from the caller.
                        onChangePassword(currentPassword.value, newPassword.value)
                            .onFailure { formError.value = it.message ?: "Unable to change password" }
                        // This resets after both success and a failed Result, which enables the
                        // form again.
                        isSubmitting.value = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting.value,
            shape = RoundedCornerShape(12.dp),
            content = {
                Text(text = if (isSubmitting.value) "Changing Password..." else "Change Password")
            }
        )
        // Logging out is blocked while a change is in progress.
        OutlinedButton(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting.value,
            shape = RoundedCornerShape(12.dp),
            content = {
                Text(text = "Log Out")
            }
        )
    }
}
