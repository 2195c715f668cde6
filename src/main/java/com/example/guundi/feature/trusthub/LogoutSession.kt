/*
 * Clears the stored session first, then calls onLogout, so if clear throws, the callback is
 * skipped.
 */
package com.example.guundi.feature.trusthub

import com.example.guundi.core.data.local.manager.SessionManager

suspend fun logoutSession(sessionManager: SessionManager, onLogout: () -> Unit) {
    sessionManager.clear()
    onLogout()
}
