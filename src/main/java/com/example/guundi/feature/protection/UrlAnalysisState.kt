/*
 * Holds one snapshot of URL analysis: a loading flag, a server result with its cache state, or an
 * error message.
 */
package com.example.guundi.feature.protection

import com.example.guundi.core.data.repository.LocalCacheState
import com.example.guundi.data.remote.AnalyzeResponse

data class UrlAnalysisState(
    val isLoading: Boolean = false,
    val result: AnalyzeResponse? = null,
    val cacheState: LocalCacheState? = null,
    val error: String? = null,
)
