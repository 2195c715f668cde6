/*
 * Retrofit description of the backend: every call the app makes, all under /api/v1/ relative to
 * the base URL that AppModule sets. Calls return the decoded body and throw HttpException on a
 * non-2xx status, except refreshToken, a blocking Call kept for TokenAuthenticator.
 */
package com.example.guundi.data.remote

import com.example.guundi.core.data.remote.dto.ChatRequest
import com.example.guundi.core.data.remote.dto.ChatResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface GuundiApi {

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("api/v1/auth/register")
    suspend fun registerPublic(@Body request: PublicRegistrationRequest): LoginResponse

    @POST("api/v1/auth/google")
    suspend fun loginWithGoogle(@Body request: GoogleAuthRequest): LoginResponse

    /**
     * Run with execute() from OkHttp's authenticator thread, so it is not a suspend function.
     */
    @POST("api/v1/auth/refresh")
    fun refreshToken(@Body request: RefreshRequest): Call<RefreshResponse>

    @POST("api/v1/enterprises/register")
    suspend fun registerEnterprise(@Body request: EnterpriseRegistrationRequest): EnterpriseRegistrationResponse

    @GET("api/v1/enterprises/me/status")
    suspend fun getEnterpriseStatus(): EnterpriseStatusResponse

    @POST("api/v1/analyze")
    suspend fun analyze(@Body request: AnalyzeRequest): AnalyzeResponse

    @POST("api/v1/chat")
    suspend fun chat(@Body request: ChatRequest): ChatResponse

    @POST("api/v1/malware/hashes/check")
    suspend fun checkMalwareHashes(@Body request: MalwareHashCheckRequest): MalwareHashCheckResponse

    @GET("api/v1/malware/signatures")
    suspend fun getMalwareSignatures(): List<MalwareSignatureDto>

    @GET("api/v1/news")
    suspend fun getCyberNews(): List<CyberNewsDto>

    @GET("api/v1/scam-reports")
    suspend fun getScamReports(): List<ScamReportDto>

    @POST("api/v1/scam-reports")
    suspend fun submitScamReport(@Body request: ScamReportRequest): ScamReportAck

    @GET("api/v1/trust/offers")
    suspend fun getTrustOffers(): List<TrustOfferDto>

    @GET("api/v1/trust/offers/{id}")
    suspend fun getTrustOffer(@Path("id") id: Long): TrustOfferDto

    @POST("api/v1/trust/offers")
    suspend fun createTrustOffer(@Body request: TrustOfferCreateRequest): TrustOfferDto

    @GET("api/v1/mobile/releases/latest")
    suspend fun getLatestMobileRelease(): MobileReleaseDto

    @Streaming
    @GET("api/v1/mobile/releases/latest/download")
    suspend fun downloadLatestMobileRelease(): ResponseBody
}
