/*
 * Holds the Trust Hub screen state in one StateFlow that the UI observes, and each action launches
 * a coroutine in viewModelScope to update it. Every action first sets a loading state and then
 * calls GuundiApi. On success it either replaces or copies the state, and on failure it turns the
 * exception into a French message through messageFor. refresh writes the enterprise validation
 * status into SessionManager, and publish later reads that status to decide whether it may create
 * an offer.
 */
package com.example.guundi.feature.trusthub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.TrustOfferCreateRequest

import dagger.hilt.android.lifecycle.HiltViewModel

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import retrofit2.HttpException

@HiltViewModel
class TrustHubViewModel @Inject constructor(
    private val api: GuundiApi,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _state = MutableStateFlow(TrustHubState())
    val state: StateFlow<TrustHubState> = _state.asStateFlow()

    fun refresh(accountType: String? = null) {
        viewModelScope.launch {
            // copy keeps the current offers on screen while the reload runs.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val response = api.getTrustOffers()
                if (accountType == "ENTERPRISE") {
                    // Enterprise accounts sync their validation status with the session
                    val status = api.getEnterpriseStatus()
                    // Stores the status in the session so that a later publish passes or fails its
                    // gate on this result.
                    sessionManager.setValidationStatus(status.is_validated, status.organization)
                    // Builds a fresh TrustHubState, so every field not passed here, including
                    // message and offer, goes back to its default.
                    _state.value = TrustHubState(
                        offers = response,
                        isValidated = status.is_validated,
                        organization = status.organization
                    )
                } else {
                    // Accounts that are not enterprise are always shown as validated, with no
                    // organization.
                    _state.value = TrustHubState(offers = response, isValidated = true)
                }
            } catch (exception: Throwable) {
                // On failure the previous offers stay, and only the loading flag and error change.
                _state.value = _state.value.copy(isLoading = false, error = messageFor(exception))
            }
        }
    }

    fun publish(request: TrustOfferCreateRequest) {
        viewModelScope.launch {
            // Reads only the first value of each session flow, which is a snapshot taken when
            // publish is called.
            val accountType = sessionManager.accountType.first()
            val isValidated = sessionManager.isValidated.first() ?: false
            // Returns without any API call and clears both banners, so the user sees no feedback.
            if (accountType != "ENTERPRISE" || !isValidated) {
                _state.value = _state.value.copy(isLoading = false, error = null, message = null)
                return@launch
            }
            _state.value = _state.value.copy(isLoading = true, error = null, message = null)
            try {
                api.createTrustOffer(request)
                // Fetches the list again after creating the offer, so the new offer appears in it.
                val offers = api.getTrustOffers()
                _state.value = _state.value.copy(
                    isLoading = false,
                    offers = offers,
                    message = "Votre offre est maintenant publiée dans le Hub."
                )
            } catch (exception: Throwable) {
                _state.value = _state.value.copy(isLoading = false, error = messageFor(exception))
            }
        }
    }

    fun clearMessage() {
        _state.value = _state.value.copy(error = null, message = null)
    }

    fun loadOffer(offerId: Long) {
        viewModelScope.launch {
            // Clears the previous offer first so that an earlier detail is never shown under the
            // new id.
            _state.value = _state.value.copy(isLoading = true, offer = null, error = null)
            try {
                _state.value = _state.value.copy(isLoading = false, offer = api.getTrustOffer(offerId))
            } catch (exception: Throwable) {
                _state.value = _state.value.copy(isLoading = false, error = messageFor(exception))
            }
        }
    }

    /**
     * For example, an HttpException with code 404 maps to the "no longer available" text, and a
     * code such as 500 falls to the generic text. Errors that are neither I/O nor HTTP always get
     * the loading text, including those from publish.
     */
    private fun messageFor(error: Throwable): String = when (error) {
        is IOException -> "Le Hub de confiance est inaccessible hors connexion."
        is HttpException -> when (error.code()) {
            401 -> "Votre session a expiré. Reconnectez-vous."
            403 -> "Le Hub de confiance est momentanément indisponible."
            404 -> "Cette publication n’est plus disponible."
            422 -> "Vérifiez les informations saisies dans l’offre."
            else -> "Impossible d’effectuer cette action pour le moment."
        }
        else -> "Impossible de charger le Hub de confiance."
    }
}
