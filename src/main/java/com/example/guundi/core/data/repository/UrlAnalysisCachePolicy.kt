/*
 * Turns raw web addresses into one canonical form, hashes that form with a context string into a
 * hex request key, and picks a cache lifetime from a score. normalizeUrl lowercases the scheme and
 * host, converts the host to ASCII, drops default ports and fills in an empty path. So equivalent
 * spellings hash alike only if that form is what requestHash receives. Rejected input raises
 * IllegalArgumentException with a French message.
 */
package com.example.guundi.core.data.repository

import java.net.IDN
import java.net.URI
import java.security.MessageDigest

object UrlAnalysisCachePolicy {
    const val MAX_ENTRIES: Int = 2000

    private const val HOUR_MS: Long = 3_600_000L
    private const val DAY_MS: Long = 24L * HOUR_MS

    fun normalizeUrl(rawUrl: String): String {
        val trimmed = rawUrl.trim()
        require(trimmed.isNotEmpty()) { "L'adresse Web est vide." }

        val absolute = if (trimmed.startsWith("http://", true) || trimmed.startsWith("https://", true)) {
            trimmed
        } else {
            "https://$trimmed"
        }
        val parsed = try { URI(absolute) } catch (_: Exception) { throw IllegalArgumentException("L'adresse Web est invalide.") }
        // java.net.URI gives no host for a non-ASCII name: its labels go to ASCII and it is read again.
        val uri = parsed.rawAuthority?.takeIf { parsed.host == null && it.any { c -> c.code > 127 } }?.let { authority ->
            val ascii = try { authority.split('.').joinToString(".") { IDN.toASCII(it) } } catch (_: Exception) { throw IllegalArgumentException("Le nom de domaine est invalide.") }
            try { URI(absolute.replaceFirst(authority, ascii)) } catch (_: Exception) { throw IllegalArgumentException("L'adresse Web est invalide.") }
        } ?: parsed
        val scheme = uri.scheme?.lowercase()
        require(scheme == "http" || scheme == "https") { "Seules les adresses HTTP et HTTPS peuvent être analysées." }
        require(uri.userInfo == null) { "Les adresses contenant des identifiants ne sont pas acceptées." }
        val host = uri.host?.trimEnd('.') ?: throw IllegalArgumentException("Le nom de domaine est invalide.")
        val asciiHost = try { IDN.toASCII(host).lowercase() } catch (_: Exception) { throw IllegalArgumentException("Le nom de domaine est invalide.") }
        require(asciiHost.isNotBlank()) { "Le nom de domaine est invalide." }
        val port = if (uri.port == -1 || scheme == "http" && uri.port == 80 || scheme == "https" && uri.port == 443) "" else ":${uri.port}"
        val path = uri.rawPath?.takeIf { it.isNotBlank() } ?: "/"
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        return "$scheme://$asciiHost$port${path}$query"
    }

    /**
     * The NUL byte separates URL from trimmed context before hashing.
     */
    fun requestHash(normalizedUrl: String, context: String): String =
        MessageDigest.getInstance("SHA-256").digest("$normalizedUrl\u0000${context.trim()}".toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * A score of 30 gives 3,600,000 ms; 50 or more gives seven days.
     */
    fun ttlMillis(score: Int): Long = when {
        score >= 50 -> 7 * DAY_MS
        score >= 25 -> 1 * HOUR_MS
        else -> 6 * HOUR_MS
    }
}
