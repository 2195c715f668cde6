/*
 * One answer of UrlAnalysisRepository: the analysis, where it came from, and, for an answer taken
 * from or written to the cache, when it was cached and when it expires.
 */
package com.example.guundi.core.data.repository

import com.example.guundi.data.remote.AnalyzeResponse

data class UrlAnalysisResult(
    val response: AnalyzeResponse,
    val cacheState: LocalCacheState,
    val cachedAt: Long? = null,
    val expiresAt: Long? = null
)
