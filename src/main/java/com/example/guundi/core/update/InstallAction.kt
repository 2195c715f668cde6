/*
 * Result of an install step: either install, or request install permission first.
 */
package com.example.guundi.core.update

import android.content.Intent

sealed interface InstallAction {
    data class Install(val intent: Intent) : InstallAction
    data class RequestPermission(val intent: Intent) : InstallAction
}
