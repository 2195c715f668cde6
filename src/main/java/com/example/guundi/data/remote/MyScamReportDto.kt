/*
 * Summarizes one of the user's own scam reports, with its status and creation time.
 */
package com.example.guundi.data.remote

data class MyScamReportDto(
    val id: Long,
    val scam_type: String,
    val title: String,
    val status: String,
    val created_at: String,
)
