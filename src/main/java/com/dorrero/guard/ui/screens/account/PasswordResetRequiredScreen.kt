/*
 * Forced password-change screen: PasswordResetRequiredScreen creates the form's remembered states
 * and a composition coroutine scope, then hands them, with the reset and back-to-login callbacks,
 * to the content composable. PasswordField is the masked single-line input with an optional error
 * line.
 */
package com.dorrero.guard.ui.screens.account

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation

/**
 * Holds the form's states and hands them to PasswordResetRequiredScreenContent.
 */
@Composable
fun PasswordResetRequiredScreen(
    tenantName: String,
    onPasswordReset: suspend (String, String) -> Result<Unit>,
    onBackToLogin: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Each state is remembered here, so typed values and errors survive recomposition but
        // reset when the screen leaves composition. The scope from rememberCoroutineScope is
        // cancelled at that point too, which ends any pending submit.
        PasswordResetRequiredScreenContent(
            brandName = tenantName,
            onLogout = onBackToLogin,
            currentPassword = remember { mutableStateOf("") },
            currentPasswordError = remember { mutableStateOf(null) },
            formError = remember { mutableStateOf(null) },
            isSubmitting = remember { mutableStateOf(false) },
            newPassword = remember { mutableStateOf("") },
            newPasswordError = remember { mutableStateOf(null) },
            confirmPasswordError = remember { mutableStateOf(null) },
            confirmPassword = remember { mutableStateOf("") },
            coroutineScope = rememberCoroutineScope(),
            onChangePassword = onPasswordReset,
        )
    }
}

// While errorMessage is set, the field is marked in error and shows it.
@Composable
internal fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    errorMessage: String?,
) {
    // PasswordVisualTransformation only masks what is shown; value and onValueChange still carry
    // the plain text. A null errorMessage leaves supportingText null, so no supporting line is
    // drawn.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        isError = errorMessage != null,
        supportingText = errorMessage?.let { { Text(it) } },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
}
