/*
 * Holds a private callback that does nothing when invoked.
 */
package com.dorrero.guard.ui.screens.home

private val bottomNavigationNoOp: () -> Unit = {}
