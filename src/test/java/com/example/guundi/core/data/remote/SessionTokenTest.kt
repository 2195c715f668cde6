/*
 * Session through the Hilt-built OkHttp/Retrofit client against the backend replacement:
 * AuthInterceptor sends the stored access token, TokenAuthenticator refreshes an expired one and
 * retries, and a refused refresh clears the session. The session-only call is the signature
 * download of MalwareSyncWorker, built by the app's Hilt worker factory.
 */
package com.example.guundi.core.data.remote

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.guundi.EmptySessionAndHistory
import com.example.guundi.GuundiApp
import com.example.guundi.MainActivity
import com.example.guundi.TestBackend
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.sync.MalwareSyncWorker
import com.example.guundi.feature.auth.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SessionTokenTest {
    @get:Rule
    val emptyStores = EmptySessionAndHistory()

    @Test
    fun tokensAreSentRefreshedOn401AndClearedWhenTheRefreshFails() {
        val app = ApplicationProvider.getApplicationContext<GuundiApp>()
        lateinit var model: AuthViewModel
        lateinit var session: SessionManager
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                model = ViewModelProvider(it)[AuthViewModel::class.java]
                session = it.sessionManager
            }
            fun sync() = runBlocking {
                TestListenableWorkerBuilder<MalwareSyncWorker>(app).setWorkerFactory(app.workerFactory).build().doWork()
            }
            fun token() = runBlocking { session.token.first() }

            runBlocking { model.registerPublic("Awa", "Kaboré", "awa.${System.nanoTime()}@exemple.bf", "motdepasse1").getOrThrow() }
            val issued = token()
            assertEquals(ListenableWorker.Result.success(), sync())
            assertEquals("the stored token was sent, no refresh needed", issued, token())

            TestBackend.stub.expireAccessTokens()
            assertEquals(ListenableWorker.Result.success(), sync())
            assertNotEquals(issued, token())
            assertNotNull(token())

            TestBackend.stub.expireAccessTokens()
            runBlocking { session.setSession("PUBLIC", true, "Awa", token(), "jeton-inconnu") }
            assertEquals(ListenableWorker.Result.retry(), sync())
            assertNull(token())
            runBlocking { assertNull(session.accountType.first()) }
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
