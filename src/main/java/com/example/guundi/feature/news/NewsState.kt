/*
 * Immutable news screen state, which starts as loading with no articles and no error.
 */
package com.example.guundi.feature.news

import com.example.guundi.data.remote.CyberNewsDto

data class NewsState(
    val loading: Boolean = true,
    val articles: List<CyberNewsDto> = emptyList(),
    val error: String? = null,
)
