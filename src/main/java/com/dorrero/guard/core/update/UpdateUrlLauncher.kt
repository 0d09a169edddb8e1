package com.dorrero.guard.core.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

fun openAppUpdateUrl(context: Context, updateUrl: String?): Boolean {
    val intent = buildAppUpdateIntent(updateUrl) ?: return false
    return runCatching {
        context.startActivity(intent)
        true
    }.getOrElse { error ->
        Log.d("BravoOsUpdate", "Guard update URL launch failed safely: ${error.javaClass.simpleName}")
        false
    }
}

fun buildAppUpdateIntent(updateUrl: String?): Intent? {
    val safeUrl = updateUrl?.takeIf(::isSafeAppUpdateUrl) ?: return null
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
    // this intent.
    return Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

fun isSafeAppUpdateUrl(updateUrl: String?): Boolean {
    return updateUrl?.startsWith(prefix = "https://", ignoreCase = true) == true ||
        updateUrl?.startsWith(prefix = "market://", ignoreCase = true) == true
}
