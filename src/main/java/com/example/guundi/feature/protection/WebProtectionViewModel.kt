/*
 * Exposes the installed browsers and runs manual URL analysis, publishing each step as an
 * immutable UrlAnalysisState through a read-only StateFlow. analyzeUrl launches in viewModelScope,
 * sets a loading state, calls the repository, and then replaces the state with either the result
 * or a user-facing error message.
 */
package com.example.guundi.feature.protection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guundi.core.data.repository.UrlAnalysisRepository
import com.example.guundi.core.util.BrowserDetector
import com.example.guundi.core.util.BrowserInfo

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class WebProtectionViewModel @Inject constructor(
    browserDetector: BrowserDetector,
    private val urlAnalysisRepository: UrlAnalysisRepository,
) : ViewModel() {

    /**
     * The browser list is read once at construction and never refreshed by this class.
     */
    private val _browsers = MutableStateFlow(browserDetector.getInstalledBrowsers())
    val browsers: StateFlow<List<BrowserInfo>> = _browsers.asStateFlow()

    private val _analysisState = MutableStateFlow(UrlAnalysisState())
    val analysisState: StateFlow<UrlAnalysisState> = _analysisState.asStateFlow()

    fun analyzeUrl(rawUrl: String) {
        // Blank input is ignored and leaves the current state untouched.
        if (rawUrl.isBlank()) return
        viewModelScope.launch {
            // A fresh state drops any earlier result or error while loading.
            _analysisState.value = UrlAnalysisState(isLoading = true)
            runCatching {
                urlAnalysisRepository.analyze(rawUrl, source = "android-manual")
            }.onSuccess { analysis ->
                _analysisState.value = UrlAnalysisState(
                    result = analysis.response,
                    cacheState = analysis.cacheState,
                )
            }.onFailure { throwable ->
                val message = when (throwable) {
                    is IllegalArgumentException -> throwable.message ?: "Adresse Web invalide."
                    is IOException -> "Serveur GUUNDI injoignable et aucun résultat local disponible."
                    is HttpException -> when (throwable.code()) {
                        // Known HTTP status codes map to specific messages; any other code, such
                        // as 500, gives the generic refusal text with the code appended.
                        401 -> "Session expirée. Reconnectez-vous à GUUNDI."
                        422 -> "Adresse Web invalide ou destination privée interdite."
                        else -> "Analyse refusée par le serveur (${throwable.code()})."
                    }
                    else -> "Impossible d'analyser ce lien."
                }
                // The failure state carries only the message, so isLoading goes back to false.
                _analysisState.value = UrlAnalysisState(error = message)
            }
        }
    }
}
