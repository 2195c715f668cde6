/*
 * Renders the sign-in flow, one AuthStep at a time: the role choice, the public log-in (email and
 * password, Google), the public registration, the enterprise choice and the enterprise log-in.
 * One submitting flag and one error text are shared by every form: a request in flight disables
 * the buttons and the submit helpers ignore a second one, and the last failure shows above the
 * form's button. A public sign-in or registration leads to setup, an enterprise log-in to the
 * trust hub, and enterprise registration is left to its own screen.
 */
package com.example.guundi.feature.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.R
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the step, the shared submitting flag, the shared error text and the two public actions,
 * and passes them to whichever form the current step shows.
 */
@Composable
fun AuthScreen(
    onNavigateToSetup: () -> Unit,
    onNavigateToTrustHub: () -> Unit,
    onNavigateToEnterpriseRegister: () -> Unit,
    model: AuthViewModel = hiltViewModel(),
) {
    // rememberSaveable keeps the step across configuration changes; an enum value fits in the
    // saved Bundle without a custom saver.
    var step by rememberSaveable { mutableStateOf(AuthStep.ROLE_SELECTION) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Plain remember: unlike the step and the field texts, the submitting flag and the error text
    // start over as false and null after the activity is recreated.
    val submitting = remember { mutableStateOf(false) }
    val authError = remember { mutableStateOf<String?>(null) }
    // Both actions are rebuilt only when scope, model or onNavigateToSetup change; they share the
    // same submitting and authError states as the rest of the screen, which is how one request
    // disables every form button.
    val login = remember(scope, model, onNavigateToSetup) { PublicLoginAction(scope, model, submitting, onNavigateToSetup, authError) }
    val register = remember(scope, model, onNavigateToSetup) { PublicRegistrationAction(scope, model, submitting, onNavigateToSetup, authError) }
    // Changing step drops the previous form's error.
    val goTo: (AuthStep) -> Unit = { authError.value = null; step = it }
    // Each step maps to the step that the back arrow and system back return to; for example
    // PUBLIC_REGISTER goes back to PUBLIC_AUTH, and ENTERPRISE_LOGIN goes back to
    // ENTERPRISE_CHOICE.
    val previous = when (step) {
        AuthStep.ROLE_SELECTION -> null
        AuthStep.PUBLIC_AUTH, AuthStep.ENTERPRISE_CHOICE -> AuthStep.ROLE_SELECTION
        AuthStep.PUBLIC_REGISTER -> AuthStep.PUBLIC_AUTH
        AuthStep.ENTERPRISE_LOGIN -> AuthStep.ENTERPRISE_CHOICE
    }
    // Disabled at ROLE_SELECTION, where previous is null, so system back is left to the navigation
    // host and leaves this screen.
    BackHandler(enabled = previous != null) { previous?.let(goTo) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The row keeps its 48 dp height when the arrow is hidden, so the logo stays in the same
        // spot on every step.
        Row(modifier = Modifier.fillMaxWidth().height(48.dp)) {
            if (previous != null) {
                IconButton(onClick = { goTo(previous) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
                }
            }
        }
        Image(
            painter = painterResource(R.drawable.logo_guundi),
            contentDescription = null,
            modifier = Modifier.size(96.dp)
        )
        Spacer(Modifier.height(24.dp))

        // Each branch draws a whole form; changing step removes the previous form and its saveable
        // field texts from composition, so going back to a form shows its fields empty again.
        when (step) {
            AuthStep.ROLE_SELECTION -> {
                AuthTitle("Bienvenue", "Choisissez votre profil pour continuer.")
                RoleCard(Icons.Filled.Person, "Particulier", "Protéger mon téléphone") { goTo(AuthStep.PUBLIC_AUTH) }
                Spacer(Modifier.height(16.dp))
                RoleCard(Icons.Filled.Business, "Entreprise", "Publier dans le Hub de confiance") { goTo(AuthStep.ENTERPRISE_CHOICE) }
            }
            // This form gets plain values rather than states; it reports clicks through callbacks
            // and never sets the flag or the error itself.
            AuthStep.PUBLIC_AUTH -> PublicAuthScreen(
                submitting = submitting.value,
                authError = authError.value,
                onLogin = login,
                onGoogle = {
                    scope.launch {
                        // The flag is read when the coroutine starts and is passed with a setter,
                        // the same shape as submitLogin, so googleSignIn can check it and update
                        // the shared state.
                        googleSignIn(context, model, submitting.value, { submitting.value = it }, onNavigateToSetup, authError)
                    }
                },
                onRegister = { goTo(AuthStep.PUBLIC_REGISTER) }
            )
            // This form receives the error state itself, so it can show a password mismatch
            // without sending a request.
            AuthStep.PUBLIC_REGISTER -> PublicRegisterForm(
                submitting = submitting.value,
                authError = authError,
                onRegister = register,
                onLogin = { goTo(AuthStep.PUBLIC_AUTH) }
            )
            AuthStep.ENTERPRISE_CHOICE -> {
                AuthTitle("Espace entreprise", "Connectez-vous ou inscrivez votre organisation.")
                // Always enabled: this step sends no request and only moves to the log-in form.
                AuthButton("J'AI DÉJÀ UN COMPTE", enabled = true) { goTo(AuthStep.ENTERPRISE_LOGIN) }
                Spacer(Modifier.height(12.dp))
                OutlinedButton(
                    onClick = onNavigateToEnterpriseRegister,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text("INSCRIRE MON ENTREPRISE", color = Primary, fontWeight = FontWeight.Bold)
                }
            }
            // Gets the states rather than values, because this form sets submitting itself around
            // its own request.
            AuthStep.ENTERPRISE_LOGIN -> EnterpriseLoginForm(
                scope = scope,
                model = model,
                submitting = submitting,
                authError = authError,
                onSuccess = onNavigateToTrustHub
            )
        }
    }
}

/** Launches one email login; submitLogin skips it while another is in flight. */
internal fun launchPublicLogin(
    scope: CoroutineScope,
    model: AuthViewModel,
    submitting: MutableState<Boolean>,
    onLoginSuccess: () -> Unit,
    authError: MutableState<String?>,
    email: String,
    password: String,
) {
    // The coroutine belongs to the caller's scope and is cancelled along with it.
    scope.launch {
        // The flag's current value and a setter let submitLogin check and mark the shared flag;
        // onLoginSuccess and authError carry the outcome back.
        submitLogin(model, email, password, submitting.value, { submitting.value = it }, onLoginSuccess, authError)
    }
}

/** Launches one public registration; submitRegistration skips it while another is in flight. */
internal fun launchPublicRegistration(
    scope: CoroutineScope,
    model: AuthViewModel,
    submitting: MutableState<Boolean>,
    onSuccess: () -> Unit,
    authError: MutableState<String?>,
    firstName: String,
    lastName: String,
    email: String,
    password: String,
) {
    scope.launch {
        // Same shape as the login: the flag's value and a setter go to submitRegistration along
        // with the four field texts.
        submitRegistration(model, firstName, lastName, email, password, submitting.value, { submitting.value = it }, onSuccess, authError)
    }
}

@Composable
private fun PublicAuthScreen(
    submitting: Boolean,
    authError: String?,
    onLogin: (String, String) -> Unit,
    onGoogle: () -> Unit,
    onRegister: () -> Unit,
) {
    // rememberSaveable keeps the typed email and password across configuration changes while this
    // form stays shown.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the password is masked again after the activity is recreated.
    val passwordVisible = remember { mutableStateOf(false) }

    AuthTitle("Connexion", "Accédez à votre protection.")
    AuthField(email, { email = it }, "Email", KeyboardType.Email)
    Spacer(Modifier.height(12.dp))
    // The trailing lambda is the icon drawn inside AuthField's toggle button; passing
    // passwordVisible is what makes the field maskable.
    AuthField(password, { password = it }, "Mot de passe", KeyboardType.Password, passwordVisible) {
        PublicAuthScreenPasswordIcon(passwordVisible)
    }
    // Placed between the password field and the button, so a failure shows just above SE
    // CONNECTER.
    AuthErrorText(authError)
    // The callback receives the field texts as they are at the click; nothing is trimmed or
    // checked here.
    AuthButton("SE CONNECTER", enabled = !submitting) { onLogin(email, password) }
    Spacer(Modifier.height(12.dp))
    // Disabled together with the log-in button while any request of the screen is running.
    OutlinedButton(
        onClick = onGoogle,
        enabled = !submitting,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        Image(painterResource(R.drawable.ic_google_logo), contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text("Continuer avec Google", color = TextWhite)
    }
    TextButton(onClick = onRegister) {
        Text("Pas encore de compte ? Créer un compte", color = Primary)
    }
}

@Composable
private fun PublicRegisterForm(
    submitting: Boolean,
    authError: MutableState<String?>,
    onRegister: (String, String, String, String) -> Unit,
    onLogin: () -> Unit,
) {
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmation by rememberSaveable { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // Each password field has its own visibility flag, so revealing one leaves the other masked.
    val confirmationVisible = remember { mutableStateOf(false) }

    AuthTitle("Créer un compte", "Quelques informations pour commencer.")
    AuthField(firstName, { firstName = it }, "Prénom")
    Spacer(Modifier.height(12.dp))
    AuthField(lastName, { lastName = it }, "Nom")
    Spacer(Modifier.height(12.dp))
    AuthField(email, { email = it }, "Email", KeyboardType.Email)
    Spacer(Modifier.height(12.dp))
    AuthField(password, { password = it }, "Mot de passe", KeyboardType.Password, passwordVisible) {
        PublicRegisterFormPasswordIcon(passwordVisible)
    }
    Spacer(Modifier.height(12.dp))
    AuthField(confirmation, { confirmation = it }, "Confirmer le mot de passe", KeyboardType.Password, confirmationVisible) {
        PublicRegisterFormConfirmationIcon(confirmationVisible)
    }
    AuthErrorText(authError.value)
    // For example, "abc" against "abd" sets the mismatch text and sends nothing; the text stays
    // until something else sets authError or the step changes.
    AuthButton("CRÉER MON COMPTE", enabled = !submitting) {
        // The confirmation is only compared here; the request carries the password alone.
        if (password != confirmation) authError.value = "Les mots de passe ne correspondent pas."
        else onRegister(firstName, lastName, email, password)
    }
    TextButton(onClick = onLogin) {
        Text("Déjà un compte ? Se connecter", color = Primary)
    }
}

@Composable
private fun EnterpriseLoginForm(
    scope: CoroutineScope,
    model: AuthViewModel,
    submitting: MutableState<Boolean>,
    authError: MutableState<String?>,
    onSuccess: () -> Unit,
) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }

    AuthTitle("Connexion entreprise", "Accédez au Hub de confiance de votre organisation.")
    AuthField(email, { email = it }, "Email", KeyboardType.Email)
    Spacer(Modifier.height(12.dp))
    AuthField(password, { password = it }, "Mot de passe", KeyboardType.Password, passwordVisible) {
        PasswordVisibilityIcon(passwordVisible)
    }
    AuthErrorText(authError.value)
    // Unlike the public forms, this one manages the flag itself instead of going through a submit
    // helper.
    AuthButton("SE CONNECTER", enabled = !submitting.value) {
        // Set before launch, so the button is disabled from the next recomposition even before the
        // coroutine runs.
        submitting.value = true
        scope.launch {
            try {
                enterpriseLogin(model, email, password, onSuccess, authError)
            } finally {
                // Runs whether enterpriseLogin returns, throws or is cancelled, so the buttons do
                // not stay disabled after this request.
                submitting.value = false
            }
        }
    }
}

@Composable
private fun AuthTitle(title: String, subtitle: String) {
    // Title and subtitle are two loose Texts placed in the calling Column, which centres them like
    // the rest of the form.
    Text(title, color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
    Text(
        subtitle,
        color = SecondaryText,
        fontSize = 14.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 24.dp)
    )
}

@Composable
private fun RoleCard(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // The whole card is the click target, not just its text.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        shape = RoundedCornerShape(16.dp)
    ) {
        Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = Primary, modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(16.dp))
            Column {
                Text(title, color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = SecondaryText, fontSize = 13.sp)
            }
        }
    }
}

/**
 * An outlined field; when visible is given, the text is masked until the flag is set, and the
 * trailing icon toggles it.
 */
@Composable
internal fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    visible: MutableState<Boolean>? = null,
    icon: @Composable () -> Unit = {},
) {
    // icon is drawn only inside the toggle button, so an icon passed without visible never
    // appears; with visible null the text is never masked.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (visible == null || visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = if (visible == null) null else { { IconButton(onClick = { visible.value = !visible.value }) { icon() } } },
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextWhite,
            unfocusedTextColor = TextWhite,
            cursorColor = Primary,
            focusedBorderColor = Primary,
            unfocusedBorderColor = DividerColor,
            focusedLabelColor = Primary,
            unfocusedLabelColor = SecondaryText,
        ),
    )
}

/** Shows the last failure, if any, above the form's button. */
@Composable
internal fun AuthErrorText(error: String?) {
    // The spacer is drawn with or without an error, so the form keeps the same gap above the
    // button; an error adds its own 16 dp below itself.
    Spacer(Modifier.height(16.dp))
    if (error != null) {
        Text(error, color = Danger, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp))
    }
}

@Composable
internal fun AuthButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // AuthButton holds no state; every caller passes enabled, so each form decides when its main
    // action can run.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Primary),
        shape = RoundedCornerShape(16.dp)
    ) {
        // No colour is given, so the text takes the button's content colour, which also changes
        // when the button is disabled.
        Text(text, fontWeight = FontWeight.Bold)
    }
}
