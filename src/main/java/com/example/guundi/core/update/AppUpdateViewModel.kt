/*
 * Drives the in-app update flow by asking AppUpdateManager for a release as soon as the view model
 * is created. Progress and errors go out through the state StateFlow. Intents to start or to allow
 * installation go out through the events SharedFlow. After a successful download or
 * continueInstallation, emit turns the manager's InstallAction into the matching UpdateEvent.
 */
package com.example.guundi.core.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.guundi.data.remote.MobileReleaseDto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppUpdateViewModel @Inject constructor(
    private val manager: AppUpdateManager,
) : ViewModel() {
    private val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Checking)
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()
    /**
     * With no replay, an event emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<UpdateEvent>()
    val events: SharedFlow<UpdateEvent> = _events.asSharedFlow()

    init { checkForUpdate() }

    fun checkForUpdate() {
        viewModelScope.launch {
            _state.value = UpdateUiState.Checking
            // A thrown exception and a null result both end in UpToDate.
            _state.value = runCatching { manager.check() }.getOrNull()?.let { UpdateUiState.Available(it) } ?: UpdateUiState.UpToDate
        }
    }

    fun download(release: MobileReleaseDto) {
        viewModelScope.launch {
            // The second argument is true while the download runs, then resets to the plain
            // Available state on success.
            _state.value = UpdateUiState.Available(release, true)
            runCatching { manager.downloadAndVerify(release) }
                .onSuccess { emit(it); _state.value = UpdateUiState.Available(release) }
                .onFailure { _state.value = UpdateUiState.Error(it.message ?: "La mise à jour n'a pas pu être téléchargée.", release) }
        }
    }

    fun continueInstallation() {
        viewModelScope.launch {
            runCatching { manager.continueInstallation() }
                .onSuccess { emit(it) }
                .onFailure { _state.value = UpdateUiState.Error(it.message ?: "L'installation n'a pas pu démarrer.") }
        }
    }

    fun installPermissionDenied() {
        // The release is kept only when the current state is Available, so a later retry can
        // download it again.
        _state.value = UpdateUiState.Error(
            "Autorisez GUUNDI à installer cette mise à jour, puis réessayez.",
            (_state.value as? UpdateUiState.Available)?.release,
        )
    }

    /**
     * The state is cleared unless it is an Available state whose release is mandatory; Error and
     * other states are always cleared.
     */
    fun dismiss() { if (_state.value.let { it as? UpdateUiState.Available }?.release?.mandatory != true) _state.value = UpdateUiState.UpToDate }

    /**
     * An Error that carries a release retries the download; otherwise the check runs again.
     */
    fun retry() { _state.value.let { it as? UpdateUiState.Error }?.release?.let(::download) ?: checkForUpdate() }

    private suspend fun emit(action: InstallAction) = when (action) {
        is InstallAction.Install -> _events.emit(UpdateEvent.Install(action.intent))
        is InstallAction.RequestPermission -> _events.emit(UpdateEvent.AskInstallPermission(action.intent))
    }
}
