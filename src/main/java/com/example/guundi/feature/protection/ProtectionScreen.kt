/*
 * Renders the protection tab as one scrolling column: the health of the protections (re-read from
 * ProtectionPermissionState each time the screen resumes), the shield, web and SMS switches of
 * ProtectionViewModel, one card per scan mode that hands the mode to onScan, the manual link check
 * of WebProtectionViewModel with its result explained by AlertExplanation, and the privacy centre
 * of AppPermissionsViewModel, which lists the apps holding sensitive accesses by category. The
 * screen keeps only the typed address and the permission snapshot; everything else comes from the
 * view models.
 */
package com.example.guundi.feature.protection

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.core.data.repository.LocalCacheState
import com.example.guundi.core.util.AlertExplanation
import com.example.guundi.core.util.SensitiveApp
import com.example.guundi.core.util.SensitiveCategory
import com.example.guundi.feature.history.BorderedCard
import com.example.guundi.feature.scanner.ObserverDisposable
import com.example.guundi.feature.setup.rememberGrantsOnResume
import com.example.guundi.ui.components.ProtectionHealthCard
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

/** The two scan depths offered on this screen, in the order their cards appear. */
private val scanModes = listOf(
    ScanModeInfo(
        mode = ScanMode.QUICK,
        label = "Analyse rapide",
        description = "Vérifie les dossiers où arrivent vos fichiers et vos applications installées.",
        duration = "Environ 1 minute",
        icon = Icons.Filled.Bolt,
        items = listOf("Téléchargements", "Documents WhatsApp", "Applications installées")
    ),
    ScanModeInfo(
        mode = ScanMode.FULL,
        label = "Analyse complète",
        description = "Parcourt tout le stockage du téléphone et toutes les applications.",
        duration = "Plusieurs minutes",
        icon = Icons.Filled.Security,
        items = listOf("Tout le stockage du téléphone", "Cartes mémoire", "Applications, y compris système")
    )
)

@Composable
fun ProtectionScreen(
    onScan: (ScanMode) -> Unit,
    onSetup: () -> Unit,
    viewModel: ProtectionViewModel = hiltViewModel(),
    webViewModel: WebProtectionViewModel = hiltViewModel(),
    permissionsViewModel: AppPermissionsViewModel = hiltViewModel(),
) {
    // Grants are given in system pages, so the snapshot is read again whenever the user comes back.
    val permissionState by rememberGrantsOnResume(::ObserverDisposable)
    // LaunchedEffect(Unit) runs once when the screen enters composition and not on each resume, so
    // the app list is loaded on entry while the grants snapshot above is refreshed every time the
    // user comes back.
    LaunchedEffect(Unit) { permissionsViewModel.refresh() }

    // An unset switch reads as on, like the view model's initial value.
    val shield by viewModel.isShieldEnabled.collectAsState()
    // Web and SMS follow the same nullable reading as the shield, and each is compared with !=
    // false below, so null and true both show the switch as on.
    val web by viewModel.isWebProtectionEnabled.collectAsState()
    val sms by viewModel.isSmsProtectionEnabled.collectAsState()

    // The background is applied before verticalScroll, so it fills the whole viewport. The
    // horizontal padding comes after it, so the padding belongs to the scrolled content and moves
    // with it.
    Column(
        Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
    ) {
        // The 60 dp spacer is scrolled content and not a fixed header, so the title scrolls away
        // with the cards.
        Spacer(Modifier.height(60.dp))
        Text("Protection", color = TextWhite, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(
            "Vos boucliers, vos analyses et vos liens",
            color = SecondaryText,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
        Spacer(Modifier.height(24.dp))

        // The health card receives the snapshot that is re-read on resume and the onSetup
        // callback, so grants made in setup pages appear here as soon as the user returns.
        ProtectionHealthCard(permissionState, onSetup)

        SectionTitle("Boucliers")
        // Only the description depends on permanentScanReady. The switch stays usable whether the
        // grants are ready or not, and its checked state comes only from the view model. The test
        // tag goes through ProtectionSwitch's modifier onto the Switch itself, not onto the card.
        ProtectionSwitch(
            icon = Icons.Filled.Shield,
            title = "Bouclier permanent",
            description = if (permissionState.permanentScanReady) "Analyse chaque nouveau fichier reçu."
            else "Nécessite l'accès à tous les fichiers et les notifications.",
            checked = shield != false,
            modifier = Modifier.testTag("switch_shield"),
            onCheckedChange = viewModel::toggleShield
        )
        // The switch is controlled, so it moves only when the view model's flow emits the value
        // set by toggleWebProtection, not when the user taps it.
        ProtectionSwitch(
            icon = Icons.Filled.Public,
            title = "Protection Web",
            description = "Vérifie les liens ouverts dans le navigateur.",
            checked = web != false,
            onCheckedChange = viewModel::toggleWebProtection
        )
        // This switch works like the web switch: toggleSmsProtection receives the requested
        // Boolean, and the checked state waits for the sms flow to emit it.
        ProtectionSwitch(
            icon = Icons.Filled.Sms,
            title = "Protection SMS",
            description = "Vérifie les liens reçus dans vos messages.",
            checked = sms != false,
            onCheckedChange = viewModel::toggleSmsProtection
        )

        SectionTitle("Analyser l'appareil")
        // One card is drawn per entry of scanModes, in list order, so adding a ScanModeInfo there
        // adds a card. Each click hands only that card's mode to onScan.
        scanModes.forEach { info -> ScanModeCard(info, onClick = { onScan(info.mode) }) }

        SectionTitle("Vérifier un lien")
        // Each section receives its view model and collects its own flows, so this composable does
        // not read the link check or privacy state.
        LinkCheckSection(webViewModel)

        SectionTitle("Centre de confidentialité")
        PrivacyCentreSection(permissionsViewModel)

        // The 100 dp spacer leaves empty room below the privacy cards at the end of the scroll.
        Spacer(Modifier.height(100.dp))
    }
}

/**
 * The padding of 28 dp above and 12 dp below sets the gap between sections; cards add their own 6
 * dp on each side.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        color = TextWhite,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 28.dp, bottom = 12.dp)
    )
}

/**
 * Adds 6 dp above and below a BorderedCard, so stacked cards keep a gap, and passes the content
 * lambda on unchanged.
 */
@Composable
private fun SectionCard(content: @Composable () -> Unit) = BorderedCard(Modifier.padding(vertical = 6.dp), content)

/**
 * Holds no state of its own: the caller supplies both checked and onCheckedChange. The modifier is
 * applied to the Switch rather than the card, so a test tag targets the toggle.
 */
@Composable
private fun ProtectionSwitch(
    icon: ImageVector,
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = Primary)
            // weight(1f) gives the text column the width the icon and switch leave over, so a long
            // description wraps instead of pushing the switch off the row.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(title, color = TextWhite, fontWeight = FontWeight.Bold)
                Text(description, color = SecondaryText, fontSize = 13.sp)
            }
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = modifier,
                colors = SwitchDefaults.colors(checkedTrackColor = Primary)
            )
        }
    }
}

/**
 * Padding comes before clickable, so the 6 dp gap around the card does not respond to taps. The
 * whole card is the click target, and the chevron is decorative with no handler of its own.
 */
@Composable
private fun ScanModeCard(info: ScanModeInfo, onClick: () -> Unit) {
    BorderedCard(Modifier.padding(vertical = 6.dp).clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(info.icon, contentDescription = null, tint = Primary, modifier = Modifier.size(32.dp))
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(info.label, color = TextWhite, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                Text(info.description, color = SecondaryText, fontSize = 13.sp)
                Text(info.duration, color = Primary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                // Each covered location is drawn as its own bullet line, so the card grows with
                // the length of info.items.
                info.items.forEach { item ->
                    Text("• $item", color = SecondaryText, fontSize = 12.sp)
                }
            }
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = SecondaryText)
        }
    }
}

/**
 * The typed address and checkedUrl are held with remember, so both reset when this section leaves
 * composition, while the analysis state survives in the view model.
 */
@Composable
private fun LinkCheckSection(webViewModel: WebProtectionViewModel) {
    val state by webViewModel.analysisState.collectAsState()
    val browsers by webViewModel.browsers.collectAsState()
    var url by remember { mutableStateOf("") }
    // The address the shown result belongs to, so editing the field does not rename the site.
    var checkedUrl by remember { mutableStateOf("") }

    SectionCard {
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            label = { Text("Adresse du lien") },
            placeholder = { Text("https://…") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("link_input")
        )
        Spacer(Modifier.height(10.dp))
        // checkedUrl changes only for a non-blank input and is trimmed; for "  site.fr " it
        // becomes "site.fr". analyzeUrl still receives the raw text, blank or not, and the view
        // model decides what to do with it. The button is disabled while loading, so no second
        // request can start from here during an analysis.
        Button(
            onClick = {
                if (url.isNotBlank()) checkedUrl = url.trim()
                webViewModel.analyzeUrl(url)
            },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth().testTag("link_check"),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = Color.White)
        ) {
            Text("VÉRIFIER LE LIEN", fontWeight = FontWeight.Bold)
        }

        when {
            // Loading is tested before error, and error before result, so an earlier result stays
            // hidden while a new check runs or after it fails. When no branch has content, nothing
            // is drawn below the button.
            state.isLoading -> Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = Primary, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                Text("Analyse en cours…", color = SecondaryText, modifier = Modifier.padding(start = 10.dp))
            }
            state.error != null -> Text(
                state.error ?: "",
                color = Danger,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 12.dp)
            )
            else -> state.result?.let { result ->
                val message = AlertExplanation.build(
                    url = checkedUrl,
                    verdict = result.verdict,
                    score = result.score,
                    signals = result.signals,
                    cacheState = state.cacheState,
                )
                // One hue from the level colours the title and the score, and at 12 % alpha the
                // box background, so the whole result reads at a single severity.
                val levelColor = Color(message.level.color)
                Column(
                    Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .background(levelColor.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                        .padding(12.dp)
                ) {
                    Text(message.title, color = levelColor, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Text(message.subject, color = TextWhite, fontSize = 13.sp)
                    Text(
                        message.explanation,
                        color = TextWhite,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    Text(
                        message.advice,
                        color = SecondaryText,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    // The score comes straight from result.score, not from the built message, and
                    // is shown out of 100.
                    Text(
                        "Score de risque : ${result.score}/100",
                        color = levelColor,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    // The when is an expression that covers every LocalCacheState value plus null,
                    // so adding a value to that enum stops this line from compiling until it gets
                    // a label. A missing cache state is labelled as a server result.
                    Text(
                        when (state.cacheState) {
                            LocalCacheState.LOCAL_SIGNATURE -> "Source : liste locale des liens dangereux"
                            LocalCacheState.FRESH -> "Source : résultat récent en mémoire"
                            LocalCacheState.STALE -> "Source : dernier résultat connu (hors connexion)"
                            LocalCacheState.NETWORK, null -> "Source : serveur GUUNDI"
                        },
                        color = SecondaryText,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }

        Text(
            "Navigateurs installés",
            color = TextWhite,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 16.dp, bottom = 6.dp)
        )
        // With an empty list, the label and this message are shown and no rows follow.
        if (browsers.isEmpty()) {
            Text("Aucun navigateur détecté.", color = SecondaryText, fontSize = 13.sp)
        }
        browsers.forEach { browser ->
            Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The icon is copied to a local val so the null check smart-casts it. Without an
                // icon, the row falls back to the globe icon and keeps the same 24 dp size.
                val icon = browser.icon
                if (icon != null) {
                    Image(icon.asImageBitmap(), contentDescription = null, modifier = Modifier.size(24.dp))
                } else {
                    Icon(Icons.Filled.Public, contentDescription = null, tint = SecondaryText, modifier = Modifier.size(24.dp))
                }
                Text(browser.name, color = SecondaryText, fontSize = 14.sp, modifier = Modifier.padding(start = 10.dp))
            }
        }
    }
}

/**
 * The three states of apps drive the list below: null means the search is still running, empty
 * means no app was found, and anything else is grouped by category. trustedCount drives the
 * restore button.
 */
@Composable
private fun PrivacyCentreSection(permissionsViewModel: AppPermissionsViewModel) {
    val apps by permissionsViewModel.apps.collectAsState()
    val trustedCount by permissionsViewModel.trustedCount.collectAsState()
    val sensorAlerts by permissionsViewModel.sensorAlerts.collectAsState()

    // sensorAlerts is passed as is, with no != false mapping like the shield switches, so the
    // switch shows exactly what the view model emits.
    ProtectionSwitch(
        icon = Icons.Filled.Security,
        title = "Alertes caméra et micro",
        description = "Vous prévient quand une autre application utilise la caméra ou le micro.",
        checked = sensorAlerts,
        onCheckedChange = permissionsViewModel::toggleSensorAlerts
    )
    SectionCard {
        Text(
            "Applications de confiance sans alerte : $trustedCount",
            color = SecondaryText,
            fontSize = 13.sp
        )
        // The button is enabled only when trustedCount is above zero, so at 0 there is nothing to
        // restore and it stays disabled.
        OutlinedButton(
            onClick = permissionsViewModel::restoreAllAlerts,
            enabled = trustedCount > 0,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            shape = RoundedCornerShape(14.dp)
        ) {
            Text("Rétablir les alertes", color = Primary)
        }
    }

    // The delegated apps property cannot be smart-cast, so it is copied to a local val before the
    // null and empty checks.
    val list = apps
    when {
        list == null -> Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(color = Primary, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            Text("Recherche des accès sensibles…", color = SecondaryText, modifier = Modifier.padding(start = 10.dp))
        }
        list.isEmpty() -> Text(
            "Aucune application ne dispose d'un accès sensible.",
            color = SecondaryText,
            modifier = Modifier.padding(vertical = 12.dp)
        )
        else -> SensitiveCategory.entries.forEach { category ->
            val holders = list.filter { category in it.access }
            // Categories are visited in SensitiveCategory.entries order, and `in` tests the keys
            // of each app's access map. An app whose map has two categories appears in both cards,
            // and a category with no holder gets no card.
            if (holders.isNotEmpty()) CategoryCard(category, holders)
        }
    }
}

@Composable
private fun CategoryCard(category: SensitiveCategory, apps: List<SensitiveApp>) {
    SectionCard {
        // The tag is built from the enum constant's name, so a test can find the card of one
        // category without depending on its label.
        Box(Modifier.testTag("category_${category.name}")) {
            Text(category.label, color = TextWhite, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        }
        Text(category.explanation, color = SecondaryText, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
        apps.forEach { app ->
            Row(Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                val icon = app.icon
                if (icon != null) {
                    Image(icon.asImageBitmap(), contentDescription = null, modifier = Modifier.size(28.dp))
                } else {
                    // An empty 28 dp spacer takes the place of a missing icon, so app names stay
                    // aligned in one column.
                    Spacer(Modifier.size(28.dp))
                }
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(app.name, color = TextWhite, fontSize = 14.sp)
                    // Holders were filtered on this key, so the lookup finds the entry. orEmpty
                    // only turns a null value into text the Text can show.
                    Text(app.access[category].orEmpty(), color = SecondaryText, fontSize = 12.sp)
                }
            }
        }
    }
}
