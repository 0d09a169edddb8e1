/*
 * Builds the DAR screen for a navigation destination and wires each of its callbacks to a backend
 * repository call that uses the current authentication session. The load, create-draft and submit
 * callbacks read the session only when they are called, not when the screen is composed. A missing
 * session or any thrown exception comes back to the screen as a failed Result rather than
 * escaping. Back pops the navigation stack.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.ui.screens.dar.DarScreen

/**
 * Holds the shared auth state by reference, so every callback sees the latest session value.
 */
internal class GuardNavHostDarContent(
    private val authState: MutableState<AuthNavigationState>,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
                DarScreen(
                    session = authState.value.session,
                    onLoadDar = {
                        runCatching {
                            // With no session, error throws IllegalStateException, and runCatching
                            // turns it into Result.failure.
                            authRepository.loadDarWorkflow(
                                authState.value.session ?: error("Authentication session unavailable.")
                            )
                        }
                    },
                    onCreateDraft = { draft ->
                        runCatching {
                            authRepository.createDarDraft(
                                authState.value.session ?: error("Authentication session unavailable."),
                                draft
                            )
                        }
                    },
                    onSubmitDar = { draft, darNumber ->
                        runCatching {
                            authRepository.submitDar(
                                authState.value.session ?: error("Authentication session unavailable."),
                                draft,
                                darNumber
                            )
                        }
                    },
                    onBack = {
                        navController.popBackStack()
                    }
                )
    }
}
