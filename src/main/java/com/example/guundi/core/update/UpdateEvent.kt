/*
 * Carries an Intent for a one-shot update action, either installing or first requesting install
 * permission.
 */
package com.example.guundi.core.update

import android.content.Intent

sealed interface UpdateEvent {
    data class Install(val intent: Intent) : UpdateEvent
    data class AskInstallPermission(val intent: Intent) : UpdateEvent
}
