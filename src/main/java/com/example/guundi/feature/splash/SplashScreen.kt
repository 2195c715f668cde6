/*
 * Draws the splash screen and, after a fixed 1.8 s wait, sends the user to one of four
 * destinations chosen from the session token, the account type and the protection-permission
 * state. One BoxWithConstraints stacks three layers: an animated background canvas stretched under
 * the system bars, a globe-like halo drawn at the logo's own size, and the logo and wordmark
 * texts. A single InfiniteTransition supplies the looping values (phase, breath, wave and sheen)
 * that the background, the halo and the name share. Four Animatable values, started in a staggered
 * order, fade the foreground in. Most animated values are read inside graphicsLayer or draw
 * lambdas, so a new frame only redraws rather than recomposes.
 */
package com.example.guundi.feature.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.example.guundi.R
import com.example.guundi.core.data.local.manager.SessionManager
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.Secondary
import com.example.guundi.ui.theme.SecondaryText

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// ============================================================================
//  SplashScreen — wordmark hero « Gũundi MOBILE SECURITY »
// ============================================================================
//
//  Composition en couches, par-dessus le fond vivant :
//
//      ┌───────────────  FondVivant  (Canvas immersif)  ───────────────────┐
//      │  • dérive en diagonale du dégradé                                  │
//      │  • halos radiaux glissants (3 brillances en orbite)                │
//      │  • mesh dataviz de nœuds → connexions tracées → points qui courent │
//      └──────────────────  vue Compose, au premier plan  ──────────────────┘
//      ┌──────────────────  HaloLogo  (même taille que le logo)  ──────────┐
//      │  • cœur violet doux, battement discret                             │
//      │  • 6 ellipses (méridiens) + 5 parallèles du globe                  │
//      │  • 2 anneaux qui se propagent                                      │
//      └────────────────────────────────────────────────────────────────────┘
//      ┌──────────────────  Logo / Gũundi / MOBILE SECURITY  ──────────────┐
//      │  • fondus enchaînés                                                │
//      └────────────────────────────────────────────────────────────────────┘
//
//  Tout l'habillage est gouverné par une seule InfiniteTransition.
//
//  Le halo part de la taille exacte du logo, puis s'estompe vers l'extérieur.
// ============================================================================

/** Un nœud du mesh dataviz : position de repos + parcours de respiration. */
private class Noeud(
    val x: Float,
    val y: Float,
    val amplitudeX: Float,
    val amplitudeY: Float,
    val tours: Int,
    val decalage: Float,
    val rayon: Float,
)

// Mesh fixe : positions semées une fois, à l'échelle du module (recâbler à
// chaque recomposition gaspillerait du CPU). Les trames le font ensuite vivre.
private val NOEUDS: List<Noeud> = Random(7).let { rng ->
    List(26) {
        // Seed 7 makes the mesh identical on every launch. x and y are fractions of the canvas in
        // [0,1). The drift amplitude is 0.02–0.07 of the canvas, tours is 1 or 2 loops per phase
        // cycle, decalage is an angle in [0,2π) and rayon is 1.5–3 dp.
        Noeud(
            x = rng.nextFloat(),
            y = rng.nextFloat(),
            amplitudeX = 0.02f + 0.05f * rng.nextFloat(),
            amplitudeY = 0.02f + 0.05f * rng.nextFloat(),
            tours = 1 + rng.nextInt(2),
            decalage = rng.nextFloat() * 2f * PI.toFloat(),
            rayon = 1.5f + 1.5f * rng.nextFloat(),
        )
    }
}

// Connexions clairsemées (chaque 3e nœud vers son plus proche voisin) :
// départ, arrivée et un rang qui pilote la vitesse de ses signaux lumineux.
private val SIGNAUX: List<Triple<Int, Int, Int>> = NOEUDS.indices
    .asSequence()
    .filterIndexed { index, _ -> index % 3 == 0 }
    .map { i ->
        val plusProche = NOEUDS.indices
            .filter { it != i }
            .minBy { j -> hypot(NOEUDS[j].x - NOEUDS[i].x, NOEUDS[j].y - NOEUDS[i].y) }
        // The nearest neighbour is measured on rest positions in normalised units, before drift
        // and before scaling to the canvas. Indices 0, 3, …, 24 give nine connections, and minBy
        // always has 25 candidates to choose from. The rank cycles 1, 2, 3 over the connections.
        Triple(i, plusProche, 1 + (i / 3) % 3)
    }
    .toList()

// === Proportions de la wordmark ============================================
private const val NOM_SUR_LOGO          = 0.565f               // taille du nom / taille du logo
/**
 * Dividing the available width by this ratio gives the font size at which "Gũundi" fills that
 * width.
 */
private const val LARGEUR_NOM_PAR_TAILLE = 3.607f              // largeur wordmark / font-size
/**
 * The mention's letter spacing settles at this value after its entry animation, starting from 0.5
 * em wider.
 */
private const val ESPACEMENT_MENTION    = 0.418f               // letter-spacing de « MOBILE SECURITY »

/** Bleu de la wordmark. */
private val BleuMarque = Color(0xFF0A6BEE)

/** Familles Poppins locales (res/font). */
private val Poppins = FontFamily(
    Font(R.font.poppins_bold, FontWeight.Bold),
    Font(R.font.poppins_semibold, FontWeight.SemiBold),
)

/**
 * The navigation callbacks and the entry animations run in separate LaunchedEffect(Unit) blocks.
 * Both start once when the screen enters composition and are cancelled if it leaves.
 */
@Composable
fun SplashScreen(
    sessionManager: SessionManager,
    onNavigateToOnboarding: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToProtectionSetup: () -> Unit,
    onNavigateToEnterpriseHome: () -> Unit,
) {
    val context = LocalContext.current

    // ── 1) Navigation différée après 1 800 ms ────────────────────────────────
    LaunchedEffect(Unit) {
        // This fixed wait outlasts the whole entry sequence, which ends at about 1.2 s, so the
        // wordmark is complete before navigation.
        delay(1_800)
        // first() suspends until each flow emits, so a slow session source lengthens the splash
        // beyond 1.8 s.
        val token = sessionManager.token.first()
        val accountType = sessionManager.accountType.first()
        // The branch order matters. A missing or blank token always leads to onboarding, whatever
        // the account type. An "ENTERPRISE" account skips the protection-permission check
        // entirely.
        when {
            token.isNullOrBlank() -> onNavigateToOnboarding()
            accountType == "ENTERPRISE" -> onNavigateToEnterpriseHome()
            !ProtectionPermissionState.read(context).allEssentialProtectionsReady -> {
                onNavigateToProtectionSetup()
            }
            else -> onNavigateToHome()
        }
    }

    // ── 2) Animations d'entrée : logo → nom → mention → texte ────────────────
    // Le logo naît en premier, puis le nom, la mention et enfin le sous-titre
    // et l'indicateur de chargement. Durées rapides et décalages courts :
    // l'ouverture doit rester vive.
    val sombre = Background.luminance() < 0.5f
    // Each Animatable runs from 0 to 1. The entry effect drives them, and later lambdas read them
    // to turn that progress into alpha, offset, scale or spacing.
    val logoEntre      = remember { Animatable(0f) }
    val nomEntre       = remember { Animatable(0f) }
    val mentionEntre   = remember { Animatable(0f) }
    val texteEntre     = remember { Animatable(0f) }
    // The logo starts at 0 ms, the name at 250 ms, the mention at 450 ms and the subtitle at 700
    // ms. The three launched children overlap, while the last animateTo runs in the effect's own
    // coroutine.
    LaunchedEffect(Unit) {
        launch { logoEntre.animateTo(1f, tween(700, easing = FastOutSlowInEasing)) }   // logo via scale + alpha
        delay(250)
        launch { nomEntre.animateTo(1f, tween(600, easing = FastOutSlowInEasing)) }    // « Gũundi » glisse + fond
        delay(200)
        launch { mentionEntre.animateTo(1f, tween(600, easing = FastOutSlowInEasing)) } // « MOBILE SECURITY » se resserre
        delay(250)
        texteEntre.animateTo(1f, tween(500))
    }

    // ── 3) Habillage vivant : une horloge pour tout le voisinage ─────────────
    val vie = rememberInfiniteTransition(label = "vie")

    // Phase 0 → 2π : gouverne la dérive du dégradé, des halos et du mesh.
    val phase = vie.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(16_000, easing = LinearEasing),
        ),
        label = "phase",
    )

    // Respiration du halo et du logo.
    val souffle = vie.animateFloat(
        initialValue = 1f,
        targetValue = 1.035f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "souffle",
    )

    // Propagation des anneaux (0 → 1, puis reprise).
    val onde = vie.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_400, easing = LinearEasing),
        ),
        label = "onde",
    )

    // Reflet glissant à travers les lettres, de la gauche vers la droite.
    val reflet = vie.animateFloat(
        initialValue = -0.6f,
        targetValue = 1.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_600, easing = LinearEasing),
        ),
        label = "reflet",
    )

    // BoxWithConstraints exposes maxWidth, which the wordmark sizing below depends on.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ) {
        // ── 4) Fond vivant étendu sous les barres système ─────────────────────
        // On déborde de leur hauteur en haut et en bas pour que le dégradé
        // remplisse l'écran de bord à bord.
        val barresSysteme = WindowInsets.systemBars
        // The insets are converted to pixels with the current density because deborde works in raw
        // layout pixels.
        val densite = LocalDensity.current
        FondVivant(
            phase = phase,
            sombre = sombre,
            modifier = Modifier
                .fillMaxSize()
                .deborde(
                    haut = barresSysteme.getTop(densite),
                    bas = barresSysteme.getBottom(densite),
                ),
        )

        // ── 5) Dimensionnement responsive de la wordmark ─────────────────────
        // Le nom porte la hiérarchie (Poppins Bold) ; la mention reste un signe
        // de marque (Poppins SemiBold), avec un interlettrage généreux.
        val tailleNom     = minOf(maxWidth - 72.dp, 280.dp) / LARGEUR_NOM_PAR_TAILLE
        // Example: on a 360 dp wide screen, min(288, 280) = 280 dp, so the name is 280 / 3.607 ≈
        // 77.6 dp. The logo is then 77.6 / 0.565 ≈ 137.4 dp and the mention about 19.4 dp. The 280
        // dp cap keeps tablets from getting an oversized wordmark.
        val tailleLogo    = tailleNom / NOM_SUR_LOGO
        // The Dp size is converted to sp so the font matches the computed box. Conversion through
        // the density ties it to the same scale as the layout.
        val taillePolice  = with(LocalDensity.current) { tailleNom.toSp() }
        val tailleMention = with(LocalDensity.current) { (tailleNom / 4f).toSp() }

        // Thème clair : bleu de marque, reflet Secondary.
        // Thème sombre : blanc, et un reflet bleuté.
        val encre   = if (sombre) Color.White else BleuMarque
        // emaille is the mid colour of the sheen gradient swept across the name.
        val emaille = if (sombre) Color(0xFF9CC3FF) else Secondary

        // mergeDescendants makes accessibility services announce the whole stack once, through
        // this description. The logo image therefore passes a null contentDescription.
        Column(
            modifier = Modifier
                .padding(32.dp)
                .semantics(mergeDescendants = true) { contentDescription = "Gũundi Mobile Security" },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── 6) Logo + halo, partageant exactement la même taille ─────────
            Box(
                modifier     = Modifier.size(tailleLogo),
                contentAlignment = Alignment.Center
            ) {
                // The halo canvas matches the logo box, but it draws well outside it: the glow
                // reaches 1.7× the logo radius and the rings reach about 1.81×. Canvas drawing is
                // not clipped here.
                HaloLogo(
                    phase = phase,
                    onde = onde,
                    souffle = souffle,
                    logo = logoEntre,
                    taille = tailleLogo,
                    sombre = sombre,
                    modifier = Modifier.matchParentSize()
                )
                // The white logo variant is used on dark backgrounds so it stays visible over the
                // dark gradient.
                Image(
                    painter            = painterResource(
                        id = if (sombre) R.drawable.logo_guundi_blanc else R.drawable.logo_guundi,
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(tailleLogo)
                        .graphicsLayer {
                            // The scale grows from 0.6 to 1.0 with the entry progress and is then
                            // multiplied by the breath. Example: at entry 0.5 and breath 1.02, the
                            // scale is 0.8 × 1.02 = 0.816.
                            val echelle = (0.6f + 0.4f * logoEntre.value) * souffle.value
                            scaleX = echelle
                            scaleY = echelle
                            // coerceIn keeps alpha inside the valid [0,1] range whatever value the
                            // Animatable reports.
                            alpha = logoEntre.value.coerceIn(0f, 1f)
                        }
                )
            }

            // The gap scales with the logo: about 22 dp for a 137 dp logo.
            Spacer(Modifier.height(tailleLogo * 0.16f))

            // ── 7) Wordmark « Gũundi » (Poppins Bold) ────────────────────────
            // LineHeightStyle avec Trim.Both : la boîte du texte colle aux
            // glyphes, sans marge au-dessus ni au-dessous.
            //
            // Un reflet passe en continu à travers les lettres, teintées en SrcIn.
            Text(
                text = "Gũundi",
                modifier = Modifier
                    .graphicsLayer {
                        // State is read inside graphicsLayer so the slide and fade update only the
                        // layer on each frame, without recomposing the Text.
                        alpha = nomEntre.value
                        // The name starts 24 dp below its final place and slides up as nomEntre
                        // reaches 1.
                        translationY = 24.dp.toPx() * (1f - nomEntre.value)
                        // Couche isolée : sans elle, le `SrcIn` du reflet
                        // teinterait aussi ce qui est déjà dessiné dessous
                        // (le fond, les halos) ; cloisonné, il ne voit que la lettre.
                        compositingStrategy = CompositingStrategy.Offscreen
                    }
                    .drawWithContent {
                        // The glyphs must be drawn first. The SrcIn rectangle drawn after them
                        // keeps only the pixels where glyph ink already exists.
                        drawContent()
                        // Bande de reflet inclinée, centrée sur la position courante.
                        val pos = reflet.value * size.width
                        // The band spans 0.56 of the text width around pos. reflet runs from −0.6
                        // to 1.6, so the band starts entirely left of the text (−0.88 to −0.32)
                        // and ends entirely right of it (1.32 to 1.88), and the loop restart is
                        // never visible.
                        val sx = pos - size.width * 0.28f
                        val ex = pos + size.width * 0.28f
                        // The gradient runs from the top-left to the bottom-right of the band,
                        // which slants the sheen. Outside the band, the clamped end colour equals
                        // encre, so the letters keep their base colour there.
                        drawRect(
                            brush = Brush.linearGradient(
                                colors = listOf(encre, emaille, encre),
                                start = Offset(sx, 0f),
                                end = Offset(ex, size.height),
                            ),
                            blendMode = BlendMode.SrcIn      // ne teinte que l'encre
                        )
                    },
                style            = TextStyle(
                    color         = encre,
                    fontSize      = taillePolice,
                    fontWeight    = FontWeight.Bold,
                    fontFamily    = Poppins,
                    letterSpacing = (-0.0302f).em,
                    lineHeight    = 1.0.em,
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim      = LineHeightStyle.Trim.Both
                    ),
                )
            )

            // The gap scales with the name size: about 12 dp for a 77.6 dp name.
            Spacer(Modifier.height(tailleNom * 0.16f))

            // ── 8) Mention « MOBILE SECURITY » ───────────────────────────────
            Text(
                text  = "MOBILE SECURITY",
                style = TextStyle(
                    color         = if (sombre) Color.White.copy(alpha = 0.92f) else BleuMarque,
                    fontSize      = tailleMention,
                    fontWeight    = FontWeight.SemiBold,
                    fontFamily    = Poppins,
                    // Interlettrage généreux qui se resserre quand la mention entre.
                    letterSpacing = (ESPACEMENT_MENTION + 0.5f * (1f - mentionEntre.value)).em
                ),
                modifier = Modifier.graphicsLayer { alpha = mentionEntre.value }
            )

            // The remaining gaps are fixed in dp, so only the logo and wordmark scale with the
            // screen width.
            Spacer(Modifier.height(28.dp))

            // ── 9) Sous-titre descriptif ──────────────────────────────────────
            Text(
                text = "Votre protection intelligente\ncontre le phishing et les malwares",
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .graphicsLayer { alpha = texteEntre.value },
                color = SecondaryText.copy(alpha = 0.8f),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )

            // The space reserved above the loading dots stays the same on every screen width.
            Spacer(Modifier.height(56.dp))

            // ── 10) Indicateur de chargement ──────────────────────────────────
            Box(
                modifier = Modifier.graphicsLayer { alpha = texteEntre.value },
                contentAlignment = Alignment.TopStart
            ) {
                // The dots fade in together with the subtitle through the same texteEntre alpha.
                LoadingDots(couleur = if (sombre) Color.White else Primary)
            }
        }
    }
}

/**
 * Agrandit le contenu de `haut` au-dessus et de `bas` au-dessous, pour qu'il
 * passe sous les barres système. La taille annoncée au parent reste inchangée :
 * seul le contenu est décalé vers le haut de `haut`.
 */
private fun Modifier.deborde(haut: Int, bas: Int): Modifier = layout { mesurable, contraintes ->
    val largeur = contraintes.maxWidth
    // The incoming constraints are used as the visible size, so this modifier expects a bounded
    // height, such as the one fillMaxSize gives it.
    val hauteur = contraintes.maxHeight
    // The child is measured at fixed dimensions taller than the incoming constraints. Example:
    // with a height of 2 400 px, a 100 px top bar and a 60 px bottom bar, the child is 2 560 px
    // tall.
    val placable = mesurable.measure(Constraints.fixed(largeur, hauteur + haut + bas))
    // The parent is told the original size, and the child is shifted up by the top inset.
    // Continuing the example, the child spans −100 to 2 460 px and covers both bars.
    layout(largeur, hauteur) { placable.place(0, -haut) }
}

// ============================================================================
// Fond vivant — dégradé animé + halos glissants + mesh dataviz de nœuds
// ============================================================================
@Composable
private fun FondVivant(
    phase: State<Float>,
    sombre: Boolean,
    modifier: Modifier
) {
    // Jeux clairs et sombres du dégradé de fond.
    val jeuClair = listOf(
        Color(0xFFFFFFFF),   // ancre — reste fidèle à l'app blanche
        Color(0xFFEFF5FF),
        Color(0xFFDCEAFF)
    )
    // Each palette needs its three stops in light-to-dark order, so the gradient reads from the
    // first stop at one end to the third at the other.
    val jeuSombre = listOf(
        Color(0xFF020B1C),
        Color(0xFF07214A),
        Color(0xFF0B3A7A)
    )
    // The stop lists, the halo colours and the signal colour are all chosen once from sombre. The
    // Canvas then reads only phase.
    val stops = if (sombre) jeuSombre else jeuClair

    // Halos : PRIMARY en ancre, SECONDARY/BLEU en accents.
    val halosClairs = listOf(
        Primary.copy(alpha = 0.20f),
        Secondary.copy(alpha = 0.20f),
        Color(0xFF7FB2FF).copy(alpha = 0.18f)
    )
    // halosSombres and halosClairs must each have at least as many entries as there are orbits,
    // because the two lists are indexed together.
    val halosSombres = listOf(
        Primary.copy(alpha = 0.35f),
        Secondary.copy(alpha = 0.22f),
        BleuMarque.copy(alpha = 0.30f)
    )
    val halos    = if (sombre) halosSombres else halosClairs
    // The same signal colour is used for edges, nodes and moving points, with different alphas.
    val signal   = if (sombre) Color(0xFF9CC3FF) else Primary

    // Every value that depends on size is recomputed inside the draw block, so the mesh follows
    // size changes without recomposition.
    Canvas(modifier = modifier) {
        // Reading phase.value in the draw scope means each animation frame invalidates only this
        // canvas's drawing.
        val phase = phase.value
        val l = size.width
        val h = size.height

        // ─── Couche 1 : dégradé qui dérive en diagonale ──────────────────
        // L'axe du dégradé tourne avec la phase autour du centre.
        val pivot = center
        // The half-axis is 0.6 × the longer side, so on a 1080 × 2400 px canvas the gradient spans
        // 2 880 px through the centre. The default clamp tile mode fills the corners beyond its
        // ends. A full 2π turn returns to the start, so the 16 s loop restarts seamlessly.
        val axe = Offset(cos(phase), sin(phase)) * (maxOf(l, h) * 0.60f)
        drawRect(
            brush = Brush.linearGradient(
                colors = stops,
                start  = pivot - axe,
                end    = pivot + axe
            )
        )

        // ─── Couche 2 : halos radiaux en orbite ──────────────────────────
        // Trois halos, chacun sur sa propre trajectoire.
        val orbites = listOf(
            Offset(0.20f + 0.15f * sin(phase), 0.25f + 0.10f * cos(phase * 2f)),
            Offset(0.85f + 0.10f * cos(phase), 0.70f + 0.12f * sin(phase)),
            Offset(0.50f + 0.25f * sin(phase * 2f + 1f), 0.95f + 0.05f * cos(phase)),
        )
        // The orbits are given in canvas fractions. The third one sits at 0.90–1.00 of the height,
        // so its halo rises from the bottom edge.
        orbites.forEachIndexed { index, orbite ->
            val centreHalo = Offset(orbite.x * l, orbite.y * h)
            // The radius depends only on the width: 810 px on a 1080 px wide canvas, whatever the
            // height.
            val rayonHalo  = l * 0.75f
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(halos[index], Color.Transparent),
                    center = centreHalo,
                    radius = rayonHalo
                ),
                radius = rayonHalo,
                center = centreHalo
            )
        }

        // ─── Couche 3 : mesh dataviz — des nœuds, des connexions, de la vie
        fun positionDe(noeud: Noeud): Offset {
            // Using the same frequency on both axes with different offsets moves each node along a
            // small ellipse. The whole-number tours value keeps the path closed when the phase
            // wraps. With amplitudes up to 0.07, a node can sit slightly outside the canvas.
            val x = noeud.x + noeud.amplitudeX * sin(phase * noeud.tours + noeud.decalage)
            val y = noeud.y + noeud.amplitudeY * cos(phase * noeud.tours + noeud.decalage * 1.3f)
            return Offset(x * l, y * h)
        }

        // Positions are computed once per frame and shared by the edges, the nodes and the moving
        // signals.
        val points = NOEUDS.map(::positionDe)

        // Arêtes entre nœuds proches : plus pâles à mesure qu'ils s'écartent.
        val empanMax = l * 0.32f
        // Each unordered pair is tested once, which for 26 nodes gives 325 distance checks per
        // frame.
        for (i in points.indices) {
            for (j in i + 1 until points.size) {
                val empan = (points[i] - points[j]).getDistance()
                if (empan < empanMax) {
                    // The opacity falls linearly from 0.28 at zero distance to 0 at the threshold.
                    // Example: on a 1080 px wide canvas the threshold is 345.6 px, and a pair
                    // 172.8 px apart gets 0.14.
                    val opacite = (1f - empan / empanMax) * 0.28f
                    drawLine(
                        color = signal.copy(alpha = opacite),
                        start = points[i],
                        end   = points[j],
                        strokeWidth = 1.dp.toPx()
                    )
                }
            }
        }

        // Les nœuds : mouchetures discrètes, de rayons différents.
        points.forEachIndexed { index, point ->
            drawCircle(
                color  = signal.copy(alpha = 0.55f),
                radius = NOEUDS[index].rayon.dp.toPx(),
                center = point
            )
        }

        // Les points qui courent le long des connexions — du signal qui circule.
        SIGNAUX.forEachIndexed { dephasage, (depuis, vers, vitesse) ->
            val progression = ((vitesse * (phase / (2f * PI.toFloat())) + dephasage * 0.37f) % 1f)
            // progression is the cycle fraction times vitesse, offset by 0.37 per list index and
            // wrapped to [0,1). Example: index 2, rank 1, phase π gives 0.5 + 0.74 = 1.24, which
            // becomes 0.24 of the way along the connection. Connections follow the animated node
            // positions.
            val position = points[depuis] + (points[vers] - points[depuis]) * progression
            // A wide, faint disc drawn first gives the bright 2 dp core painted over it a soft
            // glow.
            drawCircle(
                color  = signal.copy(alpha = 0.18f),
                radius = 6.dp.toPx(),
                center = position
            )
            drawCircle(
                color  = signal.copy(alpha = 0.90f),
                radius = 2.dp.toPx(),
                center = position
            )
        }
    }
}

// ============================================================================
// Halo lumineux autour du logo
// ============================================================================
@Composable
private fun HaloLogo(
    phase: State<Float>,
    onde: State<Float>,
    souffle: State<Float>,
    logo: Animatable<Float, AnimationVector1D>,     // visibilité pilotée par l'entrée du logo
    taille: Dp,
    sombre: Boolean,
    modifier: Modifier
) {
    // Blanc sur fond sombre, Primary sur fond clair.
    val couleur = if (sombre) Color.White else Primary

    // Every alpha below is multiplied by visible, so the whole halo fades in with the logo's entry
    // animation.
    Canvas(modifier = modifier) {
        val visible = logo.value.coerceIn(0f, 1f)
        val centre = center
        // The radius comes from taille rather than the canvas size, so the halo stays tied to the
        // logo size passed in.
        val rayon = taille.toPx() / 2f

        // ─── Couche 1 : lueur de fond violette qui palpite ───────────────
        val lueur = 1.70f * rayon * souffle.value
        // The glow breathes with souffle. For a 137.4 dp logo its radius swings between about
        // 116.8 dp and 120.9 dp.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Primary.copy(alpha = 0.35f * visible),
                    Color.Transparent
                ),
                center = centre,
                radius = lueur
            ),
            radius = lueur,
            center = centre
        )

        // ─── Couche 2 : la sphère du globe ───────────────────────────────
        val rayonSphere = rayon * 1.45f
        // All globe lines share this 1 dp stroke and the pale alpha, which is 0.22 on dark
        // backgrounds and 0.18 on light ones.
        val trait = Stroke(width = 1.dp.toPx())
        val pale = couleur.copy(alpha = (if (sombre) 0.22f else 0.18f) * visible)

        // Le disque.
        drawCircle(color = pale, radius = rayonSphere, center = centre, style = trait)

        // Six méridiens, déphasés entre eux : la sphère tourne.
        for (index in 0 until 6) {
            // The meridians are spaced π/6 apart. Doubling the phase makes them sweep twice per 16
            // s cycle.
            val angle = phase.value * 2f + index * (PI.toFloat() / 6f)
            // abs keeps the width non-negative. Example: at phase 0, index 0 has a full-circle
            // width and index 3, at angle π/2, collapses to a vertical line.
            val demiLargeur = abs(cos(angle)) * rayonSphere
            drawOval(
                color = pale,
                topLeft = Offset(centre.x - demiLargeur, centre.y - rayonSphere),
                size = Size(demiLargeur * 2f, rayonSphere * 2f),
                style = trait
            )
        }

        // Cinq parallèles de latitude — elles font « globe ».
        for (latitude in listOf(-0.6f, -0.3f, 0f, 0.3f, 0.6f)) {
            // The latitude is a fraction of the sphere radius, measured from the centre downwards
            // for positive values.
            val y = centre.y + latitude * rayonSphere
            // This is the chord of the circle at that height. Latitude ±0.6 gives a half-width of
            // 0.8 R, so every parallel ends exactly on the outer disc.
            val demiLargeur = sqrt(1f - latitude * latitude) * rayonSphere
            drawOval(
                color = pale,
                topLeft = Offset(centre.x - demiLargeur, y - demiLargeur * 0.16f),
                size = Size(demiLargeur * 2f, demiLargeur * 0.32f),
                style = trait
            )
        }

        // ─── Couche 3 : deux anneaux qui s'éloignent et s'estompent ──────
        for (rang in 0 until 2) {
            // The two rings are half a cycle apart. Example: at onde 0.2, one ring is at progress
            // 0.2 and the other at 0.7.
            val progression = (onde.value + rang * 0.5f) % 1f
            // Each ring grows from the logo radius to 1.25 × the sphere radius (1.8125 × the logo
            // radius) while its alpha falls from 0.35 to 0.
            drawCircle(
                color = couleur.copy(alpha = (1f - progression) * 0.35f * visible),
                radius = rayon + (1.25f * rayonSphere - rayon) * progression,
                center = centre,
                style = Stroke(width = 2.dp.toPx())
            )
        }
    }
}

// ============================================================================
//  Loading indicator — 3 points qui pulsent
// ============================================================================
@Composable
fun LoadingDots(couleur: Color = Primary) {
    // LoadingDots owns its own transition, independent of the splash clock, so it can be reused
    // elsewhere with only a colour.
    val transition = rememberInfiniteTransition(label = "dots")

    // Each opacity swings between 0.2 and 1 and back. Because the dots start at 0.2, they never
    // disappear completely.
    val dotOpacity1 by transition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dot1"
    )

    // The second dot starts 200 ms late, once, which staggers it behind the first; a tween delay
    // would recur at every iteration and lengthen its period.
    val dotOpacity2 by transition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(200)
        ),
        label = "dot2"
    )

    // A 400 ms start offset puts the third dot last in the wave.
    val dotOpacity3 by transition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(400)
        ),
        label = "dot3"
    )

    // The opacities are read through delegation during composition, so this row recomposes on each
    // animation frame.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each dot is a 10 dp circle whose background colour carries that dot's animated alpha.
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(couleur.copy(alpha = dotOpacity1))
        )
        // The middle dot uses the 200 ms-delayed opacity.
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(couleur.copy(alpha = dotOpacity2))
        )
        // The last dot uses the 400 ms-delayed opacity, which closes the left-to-right wave.
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(couleur.copy(alpha = dotOpacity3))
        )
    }
}
