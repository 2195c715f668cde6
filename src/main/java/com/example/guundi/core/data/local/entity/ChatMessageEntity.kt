/*
 * One stored message of the assistant chat: the user's question or the assistant's answer, told
 * apart by type (kept by Room as the enum's name), with the answer's verdict and confidence when
 * it has them. Rows are numbered by Room.
 */
package com.example.guundi.core.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.guundi.feature.chat.MessageType

@Entity(tableName = "chat_messages")
data class ChatMessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    val type: MessageType,
    val timestamp: Long,
    val verdict: String?,
    val confidence: Double?
)
