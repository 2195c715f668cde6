/*
 * Describes the update screen's states. Available tracks whether a download is running, and Error
 * can still hold the release.
 */
package com.example.guundi.core.update

import com.example.guundi.data.remote.MobileReleaseDto

sealed interface UpdateUiState {
    data object Checking : UpdateUiState
    data object UpToDate : UpdateUiState
    data class Available(
        val release: MobileReleaseDto,
        val downloading: Boolean = false
    ) : UpdateUiState
    data class Error(val message: String, val release: MobileReleaseDto? = null) : UpdateUiState
}
