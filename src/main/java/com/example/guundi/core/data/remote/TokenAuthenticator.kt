/*
 * Answers a 401 by asking the backend for a new access token with the stored refresh token,
 * storing it and retrying the request once with it. When there is no refresh token, the refresh
 * fails, or the retried request is refused again, the session is cleared and OkHttp gives up.
 */
package com.example.guundi.core.data.remote

import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.RefreshRequest
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

@Singleton
class TokenAuthenticator @Inject constructor(
    private val sessionManager: SessionManager,
    /**
     * A Provider, because GuundiApi is built on the OkHttp client that holds this authenticator.
     */
    private val apiProvider: Provider<GuundiApi>
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // A 401 on the refresh call itself, or on a request already retried, ends the session.
        if (response.request.url.encodedPath.endsWith(REFRESH_PATH) || response.priorResponse != null) {
            sessionManager.clearBlocking()
            return null
        }
        val refreshToken = sessionManager.readTokensBlocking().second
        if (refreshToken.isNullOrBlank()) return null
        val accessToken = runCatching {
            apiProvider.get().refreshToken(RefreshRequest(refreshToken)).execute().body()?.access_token
        }.getOrNull()
        if (accessToken.isNullOrBlank()) {
            sessionManager.clearBlocking()
            return null
        }
        sessionManager.updateAccessTokenBlocking(accessToken)
        return response.request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
    }

    private companion object {
        const val REFRESH_PATH = "/auth/refresh"
    }
}
