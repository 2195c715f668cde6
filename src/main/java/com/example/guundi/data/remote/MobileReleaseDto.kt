/*
 * Describes an app release: its version, whether updating is mandatory, release notes, and the
 * download's path, size and SHA-256 hash.
 */
package com.example.guundi.data.remote

data class MobileReleaseDto(
    val version_code: Int,
    val version_name: String,
    val mandatory: Boolean = false,
    val minimum_supported_version_code: Int = 1,
    val release_notes: List<String> = emptyList(),
    val sha256: String,
    val size_bytes: Long,
    val download_path: String,
)
