/*
 * Enumerates the two message origins in a chat: USER and AI.
 */
package com.example.guundi.feature.chat

enum class MessageType { 
    USER, 
    AI 
}
