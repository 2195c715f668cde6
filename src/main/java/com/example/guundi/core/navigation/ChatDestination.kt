/*
 * Shows the chat screen, pops back on back and, when the chat raises an alert, opens the alert
 * route with its type and description.
 */
package com.example.guundi.core.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.guundi.feature.chat.ChatScreen

internal class ChatDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // An alert opened from here stays above chat in the back stack until the alert's back
        // action resets the stack to home.
        ChatScreen(
            onBack = {
                navController.popBackStack()
            },
            onAlert = { type, desc ->
                // Each argument is encoded so that a slash, question mark, hash or percent sign in it
                // (a quoted link) stays inside its path segment; navigation decodes it again.
                navController.navigate("alert/${Uri.encode(type)}/${Uri.encode(desc)}")
            }
        )
    }
}
