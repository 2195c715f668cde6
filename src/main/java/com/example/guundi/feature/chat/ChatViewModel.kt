package com.example.guundi.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.guundi.core.data.local.dao.ChatDao
import com.example.guundi.core.data.local.entity.ChatMessageEntity
import com.example.guundi.core.data.remote.dto.ChatRequest
import com.example.guundi.data.remote.GuundiApi

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val guundiApi: GuundiApi,
    private val chatDao: ChatDao
) : ViewModel() {

    val messages: StateFlow<List<ChatMessage>> = chatDao.getAllMessages()
        .map { entities ->
            entities.map { entity ->
                ChatMessage(
                    text = entity.text,
                    type = entity.type,
                    timestamp = entity.timestamp,
                    verdict = entity.verdict,
                    confidence = entity.confidence
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _isThinking = MutableStateFlow(false)
    val isThinking: StateFlow<Boolean> = _isThinking.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _navigationEvent = MutableSharedFlow<NavigationEvent>()
    val navigationEvent: SharedFlow<NavigationEvent> = _navigationEvent.asSharedFlow()

    fun sendMessage(text: String) {
        if (text.isBlank()) return

        val userMessageTimestamp = System.currentTimeMillis()

        viewModelScope.launch {
            chatDao.insertMessage(
                ChatMessageEntity(
                    text = text,
                    type = MessageType.USER,
                    timestamp = userMessageTimestamp,
                    verdict = null,
                    confidence = null
                )
            )

            _isThinking.value = true
            _error.value = null

            try {
                val response = guundiApi.chat(ChatRequest(text))
                
                // Generic conversational replies rated FAIBLE are stored without a verdict
                val explication = response.explication
                val isGenericReply = response.verdict.equals("FAIBLE", ignoreCase = true) && (
                    explication.startsWith("Je suis prêt à vous aider") ||
                    explication.startsWith("Je ne peux pas évaluer") ||
                    explication.startsWith("Je ne vois pas de signe évident") ||
                    explication.startsWith("Pour vous protéger") ||
                    explication.startsWith("Voici les bons réflexes") ||
                    explication.startsWith("Bonjour") ||
                    explication.startsWith("Avec plaisir") ||
                    explication.startsWith("Au revoir") ||
                    explication.startsWith("Je vais bien") ||
                    explication.startsWith("Je suis l’assistant") ||
                    explication.startsWith("Je peux vérifier") ||
                    explication.startsWith("Il n’y a aucun problème") ||
                    explication.startsWith("Bien sûr")
                )
                val displayVerdict = if (isGenericReply) null else response.verdict

                chatDao.insertMessage(
                        ChatMessageEntity(
                            text = response.explication,
                            type = MessageType.AI,
                            timestamp = System.currentTimeMillis(),
                            verdict = displayVerdict,
                            confidence = response.confidence
                        )
                    )

                    val verdictLower = response.verdict.lowercase()
                    val alertKeywords = listOf("malicious", "danger", "warning", "trojan", "critical", "critique", "malveillant", "menace")
                    val shouldNavigate = alertKeywords.any { verdictLower.contains(it) }

                    if (shouldNavigate) {
                        _navigationEvent.emit(
                            NavigationEvent(
                                verdict = response.verdict,
                                description = response.explication
                            )
                        )
                    }
                
            } catch (e: Exception) {
                _error.value = "Le serveur Gũundi est injoignable. Vérifiez votre connexion."
            } finally {
                _isThinking.value = false
            }
        }
    }

    fun clearChat() {
        viewModelScope.launch {
            chatDao.clearHistory()
        }
    }
}
