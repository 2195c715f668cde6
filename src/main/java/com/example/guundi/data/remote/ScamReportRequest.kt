/*
 * Carries a scam report for the remote layer; only the first four fields are required, and
 * is_anonymous defaults to true.
 */
package com.example.guundi.data.remote

data class ScamReportRequest(
    val scam_type: String,
    val channel: String,
    val title: String,
    val story: String,
    val message_excerpt: String? = null,
    val contact_value: String? = null,
    val amount_lost: Long? = null,
    val city: String? = null,
    val is_anonymous: Boolean = true
)
