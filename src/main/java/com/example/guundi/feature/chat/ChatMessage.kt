package com.example.guundi.feature.chat

data class ChatMessage(
    val text: String,
    val type: MessageType, // USER, AI
    val timestamp: Long = System.currentTimeMillis(),
    val verdict: String? = null,
    val confidence: Double? = null
)
