/*
 * Lets an organisation apply for an enterprise account: name, email, phone and password go to
 * AuthViewModel.registerEnterprise, and a success leads to the pending status screen. A failure
 * shows above the button; the button stays disabled while the request is in flight.
 */
package com.example.guundi.feature.auth.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.feature.auth.AuthButton
import com.example.guundi.feature.auth.AuthErrorText
import com.example.guundi.feature.auth.AuthField
import com.example.guundi.feature.auth.AuthViewModel
import com.example.guundi.feature.auth.PasswordVisibilityIcon
import com.example.guundi.feature.auth.publicAuthErrorMessage
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import kotlinx.coroutines.launch

/**
 * Keeps its own form state and sends it only when the button is pressed; the model is the one
 * hiltViewModel() supplies unless the caller passes another. Navigation happens only from the
 * success branch, so a failed request leaves the user on this screen with the fields still filled
 * in.
 */
@Composable
fun EnterpriseRegisterScreen(
    onNavigateToStatus: () -> Unit,
    onNavigateBack: () -> Unit,
    model: AuthViewModel = hiltViewModel(),
) {
    // The four form fields use rememberSaveable, so what was typed survives a configuration change
    // and a restore from saved instance state.
    var orgName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegate because the same object is handed to
    // AuthField and to PasswordVisibilityIcon.
    val passwordVisible = remember { mutableStateOf(false) }
    // The submitting flag and the error use plain remember, so after a configuration change they
    // start again at false and null.
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // The scope belongs to this composition: leaving the screen cancels a request still running,
    // and then neither callback nor the reset of submitting runs.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
    ) {
        IconButton(onClick = onNavigateBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
        }
        Spacer(Modifier.height(16.dp))
        Text("Inscrire mon entreprise", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(
            "Votre demande sera vérifiée par nos administrateurs.",
            color = SecondaryText,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp)
        )
        AuthField(orgName, { orgName = it }, "Nom de l'organisation")
        Spacer(Modifier.height(12.dp))
        AuthField(email, { email = it }, "Email", KeyboardType.Email)
        Spacer(Modifier.height(12.dp))
        AuthField(phone, { phone = it }, "Téléphone", KeyboardType.Phone)
        Spacer(Modifier.height(12.dp))
        // The trailing lambda fills the field's icon slot; the field and the icon both receive
        // passwordVisible, so they read and can change the same state.
        AuthField(password, { password = it }, "Mot de passe", KeyboardType.Password, passwordVisible) {
            PasswordVisibilityIcon(passwordVisible)
        }
        AuthErrorText(error)
        // Disabled while submitting is true, so a second tap cannot start another
        // registerEnterprise call before the first one returns.
        AuthButton("ENVOYER MA DEMANDE", enabled = !submitting) {
            // Both are set before the launch, so the button is disabled and the old error cleared
            // on the next recomposition, before the request has even started.
            submitting = true
            error = null
            scope.launch {
                // The field values are read when the coroutine runs, just after the tap;
                // registerEnterprise returns a Result, and a failure's throwable is turned into
                // the shown text by publicAuthErrorMessage.
                model.registerEnterprise(orgName, email, phone, password)
                    .onSuccess { onNavigateToStatus() }
                    .onFailure { error = publicAuthErrorMessage(it) }
                // Runs after either branch, so the button is enabled again after a failure as well
                // as after a success.
                submitting = false
            }
        }
    }
}
