/*
 * Decides how dangerous a URL is by checking three sources in order: a local table of known
 * malware indicators, a cached verdict that is still fresh, then the remote analysis API. If the
 * API call throws IOException, an expired cache entry is used instead when one exists. The
 * normalized URL and its context are hashed to form the cache key. Network responses are stored
 * with a TTL that depends on the score, and the table is pruned of expired rows and capped.
 * Whatever source answers, a score of 50 or more is saved to scan history when a history manager
 * was injected.
 */
package com.example.guundi.core.data.repository

import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.dao.UrlAnalysisCacheDao
import com.example.guundi.core.data.local.entity.UrlAnalysisCacheEntity
import com.example.guundi.core.data.local.manager.ScanHistoryManager
import com.example.guundi.core.data.model.ScanResult
import com.example.guundi.data.remote.AnalyzeRequest
import com.example.guundi.data.remote.AnalyzeResponse
import com.example.guundi.data.remote.GuundiApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UrlAnalysisRepository @Inject constructor(
    private val guundiApi: GuundiApi,
    private val cacheDao: UrlAnalysisCacheDao,
    private val malwareDao: MalwareDao,
    private val scanHistoryManager: ScanHistoryManager? = null
) {
    private val gson = Gson()
    /**
     * Gson needs a TypeToken to rebuild the generic List<String>, because the element type is
     * erased at runtime.
     */
    private val stringListType = object : TypeToken<List<String>>() {}.type

    suspend fun analyze(
        rawUrl: String,
        context: String = "",
        source: String = "android"
    ): UrlAnalysisResult {
        val url = UrlAnalysisCachePolicy.normalizeUrl(rawUrl)
        // Context is part of the hash, so the same URL analyzed with a different context gets its
        // own cache entry.
        val requestHash = UrlAnalysisCachePolicy.requestHash(url, context)
        val now = System.currentTimeMillis()

        // java.net.URI throws URISyntaxException on malformed input, which the IOException handler
        // below does not catch.
        val uri = URI(url)
        val host = uri.host?.lowercase()
        val indicators = listOfNotNull(
            url,
            url.removeSuffix("/"),
            host,
            host?.let { "https://$it" },
            host?.let { "http://$it" }
        ).distinct()
        // Lookups stop at the first indicator that matches, so list order decides which record is
        // reported.
        val knownMalware = indicators.firstNotNullOfOrNull { malwareDao.findByIndicator(it) }
        if (knownMalware != null) {
            // Severity is clamped to 1..5 and multiplied by 20, with a floor of 50. Severity 2
            // gives 40, raised to 50 (ÉLEVÉ); severity 4 gives 80 (CRITIQUE).
            val score = (knownMalware.severity.coerceIn(1, 5) * 20).coerceAtLeast(50)
            val verdict = if (score >= 75) "CRITIQUE" else "ÉLEVÉ"
            return UrlAnalysisResult(
                response = AnalyzeResponse(
                    score = score,
                    verdict = verdict,
                    explanation = "Ce lien figure dans la liste locale des liens dangereux : ${knownMalware.name}.",
                    pipeline = listOf("android-signatures:known"),
                    signals = listOf("Indicateur malveillant connu localement"),
                    ai_used = false
                ),
                cacheState = LocalCacheState.LOCAL_SIGNATURE
            ).also { recordDangerousUrl(url, it.response) }
        }

        val freshCache = cacheDao.findFresh(requestHash, now)
        if (freshCache != null) {
            return freshCache.toResult(LocalCacheState.FRESH).also { result ->
                recordDangerousUrl(url, result.response)
            }
        }

        // The stale entry is read before the network call so it remains available as a fallback
        // even after deleteExpired removes it.
        val staleCache = cacheDao.findAny(requestHash)
        return try {
            val response = guundiApi.analyze(
                AnalyzeRequest(
                    contenu = url,
                    contexte_ai = context,
                    source = source
                )
            )
            // The clock is read again so the TTL counts from when the response arrived, not from
            // when the request started.
            val cachedAt = System.currentTimeMillis()
            val expiresAt = cachedAt + UrlAnalysisCachePolicy.ttlMillis(response.score)
            cacheDao.deleteExpired(cachedAt)
            cacheDao.upsert(
                UrlAnalysisCacheEntity(
                    requestHash = requestHash,
                    score = response.score,
                    verdict = response.verdict,
                    explanation = response.explanation,
                    pipelineJson = gson.toJson(response.pipeline),
                    signalsJson = gson.toJson(response.signals),
                    aiUsed = response.ai_used,
                    cachedAt = cachedAt,
                    expiresAt = expiresAt
                )
            )
            // Trimming after the upsert keeps the table at 2,000 rows at most, counting the new
            // entry.
            cacheDao.trimToSize(UrlAnalysisCachePolicy.MAX_ENTRIES)
            UrlAnalysisResult(
                response = response,
                cacheState = LocalCacheState.NETWORK,
                cachedAt = cachedAt,
                expiresAt = expiresAt
            ).also { result ->
                recordDangerousUrl(url, result.response)
            }
        } catch (e: IOException) {
            // Network failure: fall back to an expired cache entry if one exists
            staleCache?.toResult(LocalCacheState.STALE)?.also { result ->
                recordDangerousUrl(url, result.response)
            } ?: throw e
        }
    }

    /**
     * Results below 50 are not recorded.
     */
    private suspend fun recordDangerousUrl(url: String, response: AnalyzeResponse) {
        if (response.score < 50) return
        scanHistoryManager?.saveResult(
            ScanResult(
                scannedFilesCount = 1,
                threatsFound = 1,
                mode = "LIEN WEB",
                entryType = "DANGEROUS_URL",
                url = url,
                verdict = response.verdict,
                explanation = response.explanation,
                score = response.score
            )
        )
    }

    /**
     * Prefixes the stored pipeline with a tag naming where the result came from. The when must
     * cover every LocalCacheState value.
     */
    private fun UrlAnalysisCacheEntity.toResult(cacheState: LocalCacheState): UrlAnalysisResult =
        UrlAnalysisResult(
            response = AnalyzeResponse(
                score = score,
                verdict = verdict,
                explanation = explanation,
                pipeline = listOf(
                    when (cacheState) {
                        LocalCacheState.LOCAL_SIGNATURE -> "android-signatures:known"
                        LocalCacheState.FRESH -> "android-cache:hit"
                        LocalCacheState.STALE -> "android-cache:stale"
                        LocalCacheState.NETWORK -> "android-cache:stored"
                    }
                ) + decodeStringList(pipelineJson),
                signals = decodeStringList(signalsJson),
                ai_used = aiUsed
            ),
            cacheState = cacheState,
            cachedAt = cachedAt,
            expiresAt = expiresAt
        )

    /**
     * Malformed JSON, or JSON that decodes to null, yields an empty list instead of an exception.
     */
    private fun decodeStringList(json: String): List<String> =
        runCatching { gson.fromJson<List<String>>(json, stringListType).orEmpty() }
            .getOrDefault(emptyList())
}
