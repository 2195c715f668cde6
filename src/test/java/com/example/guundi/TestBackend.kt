/*
 * Test support: starts the backend replacement of stubs/backend once per test class loader and
 * points the app's base-URL setting at it, before the app builds its Retrofit client.
 */
package com.example.guundi

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.guundi.stub.BackendStub

object TestBackend {
    val stub: BackendStub by lazy {
        BackendStub.start(0).also {
            System.setProperty("guundi.api.base.url", "http://127.0.0.1:${it.port()}/")
        }
    }
}

/** Waits (real and virtual time) until a node with [text] exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        (this as SemanticsNodeInteractionsProvider).onAllNodesWithText(text, substring = substring)
            .fetchSemanticsNodes().isNotEmpty()
    }
}
