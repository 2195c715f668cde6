/*
 * Holds one full scam report, with its channel, story and author.
 */
package com.example.guundi.data.remote

data class ScamReportDto(
    val id: Long,
    val scam_type: String,
    val channel: String,
    val title: String,
    val story: String,
    val message_excerpt: String? = null,
    val amount_lost: Long? = null,
    val city: String? = null,
    val author: String,
    val created_at: String,
)
