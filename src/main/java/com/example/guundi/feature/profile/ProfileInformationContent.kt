/*
 * Stores the fixed Compose content of the profile's information screens as lambdas held in one
 * object: two column bodies and a back-arrow icon. The two bodies are ColumnScope extensions, so
 * they can only run inside a Column, and they rely on that scope for
 * align(Alignment.CenterHorizontally) on the avatar and the final small text. Each body stacks
 * Text blocks separated by Spacers, then InfoCard calls with no Spacer between consecutive cards,
 * so any gap between cards must come from InfoCard itself. The fields are internal vars, so an
 * assignment anywhere in the module changes what every caller renders from then on.
 */
package com.example.guundi.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.guundi.ui.components.GuundiAiAvatar
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

/**
 * As a Kotlin object, this has one instance whose fields are initialised on first access, so every
 * screen that reads a field gets the same lambda instance. In the first body, the avatar's
 * padding(8.dp) is applied before size(94.dp): the drawn avatar is 94dp and the padding sits
 * outside it, for a 110dp footprint (94 + 8 + 8). The vertical spacing runs 18dp after the avatar,
 * 12dp between paragraphs, 20dp before the cards and 20dp of top padding on the closing text. The
 * second body pairs each font size with a larger line height, for example 20sp text on 27sp lines.
 */
object ProfileInformationContent {
    // Content of the "about" information screen
    internal var aboutContent: @Composable ColumnScope.() -> Unit = {
        GuundiAiAvatar(
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(8.dp)
                .size(94.dp)
        )
        Spacer(Modifier.height(18.dp))
        Text(
            "Votre confiance mérite d’être protégée.",
            color = Primary,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "GUUNDI est né d’une idée simple : personne ne devrait perdre ses économies, son compte ou sa tranquillité simplement parce qu’un message semblait vrai.",
            color = TextWhite,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "L’application veille à vos côtés. Elle vous aide à reconnaître les liens trompeurs, les messages d’arnaque et les fichiers ou applications qui peuvent mettre votre téléphone en danger. Lorsque quelque chose paraît suspect, GUUNDI vous explique le risque avec des mots simples et vous indique le bon réflexe.",
            color = TextWhite,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "GUUNDI ne cherche pas à vous faire peur. Son rôle est de vous redonner le temps de réfléchir avant un clic, un paiement ou un partage d’information. C’est un compagnon de vigilance pensé pour nos réalités, nos familles et nos usages quotidiens.",
            color = TextWhite,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )
        Spacer(Modifier.height(20.dp))
        InfoCard(
            Icons.Default.Favorite,
            "Une protection proche de vous",
            "Des conseils compréhensibles, sans jugement et adaptés aux situations de la vie courante."
        )
        InfoCard(
            Icons.Default.Shield,
            "Un appui, pas une promesse magique",
            "GUUNDI réduit les risques, mais votre prudence reste essentielle. En cas de doute, ne payez pas et contactez l’organisme par son canal officiel."
        )
        Text(
            text = "Version 1.0.14",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 20.dp),
            color = SecondaryText
        )
    }

    // Content of the privacy information screen
    internal var privacyContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "Votre téléphone raconte une partie de votre vie. GUUNDI traite cette confiance avec respect.",
            color = Primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 27.sp
        )
        Spacer(Modifier.height(18.dp))
        InfoCard(
            Icons.Default.Security,
            "La vérification commence sur votre téléphone",
            "GUUNDI consulte d’abord sa base locale. Un lien déjà connu peut ainsi être reconnu sans envoyer votre conversation au serveur."
        )
        InfoCard(
            Icons.Default.Lock,
            "Seulement ce qui est nécessaire",
            "Lorsqu’un lien est inconnu, son adresse et un contexte nettoyé peuvent être envoyés de manière chiffrée au serveur GUUNDI pour obtenir un avis plus précis. Les demandes écrites directement dans l’assistant sont également envoyées pour recevoir une réponse."
        )
        InfoCard(
            Icons.Default.FolderOff,
            "Vos fichiers restent sur l’appareil",
            "Le contenu complet de vos fichiers n’est pas envoyé. Une empreinte technique peut être comparée à la base de menaces afin de confirmer un doute."
        )
        InfoCard(
            Icons.Default.Shield,
            "Vous gardez le contrôle",
            "Les protections qui lisent les notifications, observent la navigation ou parcourent les fichiers nécessitent votre autorisation. Vous pouvez les désactiver à tout moment dans les réglages du téléphone."
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Votre compte sert à vous connecter et à retrouver les services autorisés. GUUNDI ne vous demandera jamais votre code PIN, votre mot de passe Mobile Money ou un code secret reçu par SMS.",
            color = TextWhite,
            fontSize = 15.sp,
            lineHeight = 23.sp
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Une question sur vos données ? Contactez-nous à contact@guundi.example. Nous préférons une question de trop à une inquiétude laissée sans réponse.",
            color = SecondaryText,
            fontSize = 14.sp,
            lineHeight = 21.sp
        )
    }

    // Back arrow icon of the information screens
    internal var backArrowIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Retour",
            tint = TextWhite
        )
    }
}
