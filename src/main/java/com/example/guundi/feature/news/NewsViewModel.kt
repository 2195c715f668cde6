/*
 * Loads cyber news and scam reports from GuundiApi and sends new reports, with each result in its
 * own state flow. Every call runs in viewModelScope and is wrapped in runCatching. The state is
 * replaced as a whole when the call finishes, so a new result never sits beside a stale error. A
 * successful submission triggers a reload of the reports.
 */
package com.example.guundi.feature.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.ScamReportRequest

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class NewsViewModel @Inject constructor(
    private val api: GuundiApi,
) : ViewModel() {

    private val _state = MutableStateFlow(NewsState())
    val state: StateFlow<NewsState> = _state

    private val _reports = MutableStateFlow(ReportsState())
    val reports: StateFlow<ReportsState> = _reports

    private val _submit = MutableStateFlow(SubmitState())
    val submit: StateFlow<SubmitState> = _submit

    /**
     * Both lists start fetching on creation, each in its own coroutine.
     */
    init {
        refresh()
        refreshReports()
    }

    fun refresh() {
        viewModelScope.launch {
            // Keeps the old articles visible while loading and clears any earlier error.
            _state.value = _state.value.copy(loading = true, error = null)
            runCatching { api.getCyberNews() }
                .onSuccess { _state.value = NewsState(loading = false, articles = it) }
                .onFailure { _state.value = NewsState(loading = false, error = "Les actualités sont momentanément indisponibles.") }
        }
    }

    fun refreshReports() {
        viewModelScope.launch {
            _reports.value = _reports.value.copy(loading = true, error = null)
            runCatching { api.getScamReports() }
                .onSuccess { _reports.value = ReportsState(loading = false, reports = it) }
                .onFailure { _reports.value = ReportsState(loading = false, error = "Les signalements sont momentanément indisponibles.") }
        }
    }

    fun sendReport(request: ScamReportRequest) {
        viewModelScope.launch {
            // A fresh SubmitState drops any message or error from an earlier attempt.
            _submit.value = SubmitState(sending = true)
            runCatching { api.submitScamReport(request) }
                .onSuccess { ack ->
                    _submit.value = SubmitState(confirmation = ack.message)
                    // Reloads the list so the new report can appear; this starts a separate
                    // coroutine and is not awaited.
                    refreshReports()
                }
                .onFailure { error ->
                    _submit.value = SubmitState(error = reportErrorMessage(error))
                }
        }
    }

    fun clearSubmitState() {
        _submit.value = SubmitState()
    }

    /**
     * An IOException means no response arrived, and an HttpException is sorted by status code: for
     * example, a 429 gives the retry-in-an-hour text and a 500 gives the refusal text with
     * "(500)". Any other failure gets the generic message.
     */
    private fun reportErrorMessage(error: Throwable): String = when (error) {
        is IOException -> "Le serveur GUUNDI est injoignable. Vérifiez votre connexion."
        is HttpException -> when (error.code()) {
            422 -> "Un champ est incomplet ou trop court. Vérifiez le titre et le récit."
            401 -> "Votre session a expiré. Reconnectez-vous puis réessayez."
            429 -> "Vous avez déjà envoyé plusieurs signalements. Réessayez dans une heure."
            else -> "Le serveur a refusé l'envoi (${error.code()})."
        }
        else -> "Envoi impossible. Réessayez."
    }
}
