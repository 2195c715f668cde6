/*
 * Immutable scam report list state, which starts as loading with no reports and no error, like
 * NewsState.
 */
package com.example.guundi.feature.news

import com.example.guundi.data.remote.ScamReportDto

data class ReportsState(
    val loading: Boolean = true,
    val reports: List<ScamReportDto> = emptyList(),
    val error: String? = null,
)
