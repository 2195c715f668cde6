/*
 * Acknowledges a submitted scam report with its assigned id, status and a message.
 */
package com.example.guundi.data.remote

data class ScamReportAck(
    val id: Long,
    val status: String,
    val message: String,
)
