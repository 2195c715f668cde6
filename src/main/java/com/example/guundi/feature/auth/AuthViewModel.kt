/*
 * Sends credentials to GuundiApi, stores the result in SessionManager and, for flows that return
 * tokens, schedules a malware signature sync. Each public method is a suspend function that
 * switches to Dispatchers.IO and makes one API call. It writes the session only if that call
 * returns, and wraps either the value or any thrown error in a Result, so callers never receive
 * the exception. Enterprise registration stores a session without tokens and skips the sync.
 */
package com.example.guundi.feature.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.data.sync.MalwareSyncWorker
import com.example.guundi.data.remote.EnterpriseRegistrationRequest
import com.example.guundi.data.remote.GoogleAuthRequest
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.LoginRequest
import com.example.guundi.data.remote.LoginResponse
import com.example.guundi.data.remote.PublicRegistrationRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    private val api: GuundiApi,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Succeeds with the server's user_type string; only this flow takes the validated flag from
     * the response.
     */
    suspend fun login(username: String, password: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val response = api.login(LoginRequest(username, password))
                sessionManager.setSession(
                    type = response.user_type,
                    validated = response.is_validated,
                    name = displayName(response),
                    token = response.access_token,
                    refreshToken = response.refresh_token
                )
                // Runs only after setSession, so a failed login neither stores a session nor
                // queues a sync.
                enqueueSignatureSync()
                Result.success(response.user_type)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
        }
    }

    suspend fun registerPublic(
        firstName: String,
        lastName: String,
        email: String,
        password: String
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Names and email are trimmed, and the email is lowercased before sending; the
                // password is sent unchanged, so any spaces around it count.
                val response = api.registerPublic(
                    PublicRegistrationRequest(
                        first_name = firstName.trim(),
                        last_name = lastName.trim(),
                        email = email.trim().lowercase(),
                        password = password
                    )
                )
                // A public account is stored as validated without checking a server flag.
                sessionManager.setSession(
                    type = response.user_type,
                    validated = true,
                    name = displayName(response),
                    token = response.access_token,
                    refreshToken = response.refresh_token
                )
                enqueueSignatureSync()
                Result.success(Unit)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
        }
    }

    suspend fun loginWithGoogle(idToken: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val response = api.loginWithGoogle(GoogleAuthRequest(idToken))
                // Same session shape as public registration: validated is always true here.
                sessionManager.setSession(
                    type = response.user_type,
                    validated = true,
                    name = displayName(response),
                    token = response.access_token,
                    refreshToken = response.refresh_token
                )
                enqueueSignatureSync()
                Result.success(Unit)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
        }
    }

    suspend fun registerEnterprise(
        orgName: String,
        email: String,
        phone: String,
        password: String
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // The response is ignored; the session below is built from the form input alone.
                api.registerEnterprise(
                    EnterpriseRegistrationRequest(
                        organization_name = orgName.trim(),
                        organization_email = email.trim(),
                        organization_phone = phone.trim(),
                        password = password
                    )
                )
                // No tokens are passed and no sync is enqueued, so this session carries only the
                // role, an unvalidated flag and the trimmed email as the name.
                sessionManager.setSession(
                    type = "ENTERPRISE",
                    validated = false,
                    name = email.trim()
                )
                Result.success(Unit)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
        }
    }

    /**
     * A fixed unique name with REPLACE means two sign-ins in a row leave only the second pending
     * sync. The worker waits until a network connection is available.
     */
    private fun enqueueSignatureSync() {
        val request = OneTimeWorkRequest.Builder(MalwareSyncWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork(
                "MalwareSyncAfterAuthentication",
                ExistingWorkPolicy.REPLACE,
                request
            )
    }

    /**
     * Joins organization, first name and last name in that order, dropping nulls and values that
     * are blank after trimming. For example, organization null, first_name " A " and last_name "B"
     * give "A B", and all three missing give "Utilisateur".
     */
    private fun displayName(response: LoginResponse): String {
        return listOfNotNull(
            response.organization?.trim()?.ifEmpty { null },
            response.first_name?.trim()?.ifEmpty { null },
            response.last_name?.trim()?.ifEmpty { null }
        ).joinToString(" ").ifBlank { "Utilisateur" }
    }
}
