/*
 * Holds one news item, where source_url alone may be null and published_at is kept as an unparsed
 * String.
 */
package com.example.guundi.data.remote

data class CyberNewsDto(
    val id: Long,
    val title: String,
    val summary: String,
    val content: String,
    val category: String,
    val source_name: String,
    val source_url: String? = null,
    val is_trending: Boolean = false,
    val published_at: String
)
