/*
 * Renders the assistant chat on ChatViewModel: the stored conversation (the user's messages on the
 * right, the assistant's on the left with its avatar, its verdict as a coloured badge and its
 * confidence when given), the thinking indicator while the backend answers, the error text when it
 * cannot be reached, and a text field with a send button. The header holds back and the clear
 * action. A NavigationEvent from the model opens the alert through onAlert.
 */
package com.example.guundi.feature.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.core.util.AlertLevel
import com.example.guundi.ui.components.GuundiAiAvatar
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.ButtonText
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import kotlin.math.roundToInt

/**
 * The chat route passes only the two callbacks, so the model is the Hilt-provided instance.
 */
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    onAlert: (String, String) -> Unit,
    viewModel: ChatViewModel = hiltViewModel()
) {
    // Each StateFlow of the model is collected as Compose state, so a new list, a change of the
    // thinking flag or a new error recomposes the screen.
    val messages by viewModel.messages.collectAsState()
    val isThinking by viewModel.isThinking.collectAsState()
    val error by viewModel.error.collectAsState()
    // The draft is kept with plain remember, so unsent text is lost on a configuration change.
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Keyed on the model, so one collector runs for as long as the screen shows the same model;
    // each event calls onAlert with its verdict and description.
    LaunchedEffect(viewModel) {
        viewModel.navigationEvent.collect { onAlert(it.verdict, it.description) }
    }
    // Keeps the newest message in view.
    LaunchedEffect(messages.size) {
        // Keyed on the size, so only an added or removed message triggers a scroll; the guard
        // skips the scroll after clearChat, when lastIndex would be -1.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }

    // From top to bottom the column holds the header row, the message list, the optional status
    // lines and the input row.
    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        Spacer(Modifier.height(48.dp))
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
            }
            // The header avatar is active only while an answer from the backend is awaited.
            GuundiAiAvatar(Modifier.size(40.dp), active = isThinking)
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text("Assistant GUUNDI", color = TextWhite, fontSize = 20.sp, fontWeight = FontWeight.Black)
                Text("Faites vérifier un message suspect", color = SecondaryText, fontSize = 13.sp)
            }
            // The clear action appears only when there is something to clear.
            if (messages.isNotEmpty()) {
                IconButton(onClick = viewModel::clearChat) {
                    Icon(Icons.Filled.Delete, contentDescription = "Effacer la conversation", tint = Danger)
                }
            }
        }

        // weight(1f) gives the list all the height that the header, the status lines and the input
        // row leave, which keeps the input row at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // No key: timestamps come from the clock and two messages may share one.
            items(messages) { message -> MessageBubble(message) }
        }

        // The thinking row and the error text sit between the list and the input, so they stay in
        // view however far the list is scrolled.
        if (isThinking) {
            Row(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = Primary)
                Text("GUUNDI réfléchit…", color = SecondaryText, fontSize = 13.sp, modifier = Modifier.padding(start = 10.dp))
            }
        }
        // Nothing is drawn here while the model's error is null.
        error?.let {
            Text(it, color = Danger, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With maxLines = 4, a long pasted message grows the field up to four lines and then
            // scrolls inside it.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { Text("Collez un message ou un lien suspect…") },
                maxLines = 4,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier.weight(1f),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextWhite,
                    unfocusedTextColor = TextWhite,
                    cursorColor = Primary,
                    focusedBorderColor = Primary,
                    unfocusedBorderColor = DividerColor,
                    focusedPlaceholderColor = SecondaryText,
                    unfocusedPlaceholderColor = SecondaryText
                )
            )
            // The text is sent exactly as typed, without trimming, and the field is emptied right
            // after the call; enabled = input.isNotBlank() keeps an empty or whitespace-only draft
            // from being sent, for example "   " leaves the button disabled.
            IconButton(
                onClick = {
                    viewModel.sendMessage(input)
                    input = ""
                },
                enabled = input.isNotBlank()
            ) {
                // The tint follows the same isNotBlank test as enabled, so the colour shows
                // whether a tap will send.
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = "Envoyer",
                    tint = if (input.isNotBlank()) Primary else SecondaryText
                )
            }
        }
    }
}

/** One message: the user's on the right in the primary colour, the assistant's on the left. */
@Composable
private fun MessageBubble(message: ChatMessage) {
    // Any type other than USER is laid out as an assistant message.
    val fromUser = message.type == MessageType.USER
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (fromUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only assistant messages carry the avatar, with a gap before the bubble.
        if (!fromUser) {
            GuundiAiAvatar(Modifier.size(32.dp), active = false)
            Spacer(Modifier.width(8.dp))
        }
        // widthIn(max = 280.dp) caps the bubble so long text wraps, while short text keeps the
        // bubble narrow.
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = if (fromUser) Primary else CardBackground,
            border = if (fromUser) null else BorderStroke(1.dp, DividerColor),
            modifier = Modifier.widthIn(max = 280.dp)
        ) {
            Column(Modifier.padding(12.dp)) {
                // The badge is drawn only when the message carries a verdict.
                message.verdict?.let { verdict ->
                    // A chat reply has no score, so the verdict alone sets the level.
                    val levelColor = Color(AlertLevel.from(verdict, 0).color)
                    // The badge background is the level colour at 18% opacity, with the verdict
                    // drawn in capitals in the full colour on top.
                    Surface(shape = RoundedCornerShape(8.dp), color = levelColor.copy(alpha = 0.18f)) {
                        Text(
                            verdict.uppercase(),
                            color = levelColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // User text is in ButtonText on the Primary bubble; assistant text is in TextWhite
                // on the card colour.
                Text(message.text, color = if (fromUser) ButtonText else TextWhite, fontSize = 14.sp)
                // The confidence is treated as a fraction: 0.874 gives 87.4, rounded to "Confiance
                // : 87 %", and 0.875 gives 87.5, rounded up to 88; a null confidence adds no line.
                message.confidence?.let {
                    Text(
                        "Confiance : ${(it * 100).roundToInt()} %",
                        color = SecondaryText,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                }
            }
        }
    }
}
