/*
 * Adds "Authorization: Bearer <token>" to every request while SessionManager holds an access
 * token; requests go out unchanged otherwise.
 */
package com.example.guundi.core.data.remote

import com.example.guundi.core.data.local.manager.SessionManager
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    private val sessionManager: SessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = sessionManager.readTokensBlocking().first
        val request = if (token.isNullOrBlank()) {
            chain.request()
        } else {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        }
        return chain.proceed(request)
    }
}
