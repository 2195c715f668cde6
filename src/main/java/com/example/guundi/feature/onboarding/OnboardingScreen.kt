/*
 * Shows the onboarding slides, one OnboardingPage per page of a horizontal pager. "Passer" ends
 * onboarding at once; "Suivant" moves to the next slide and becomes "Commencer" on the last one,
 * which ends onboarding too. Ending is left to onFinished.
 */
package com.example.guundi.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.guundi.R
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning
import kotlinx.coroutines.launch

/** The four slides, in display order. */
private val onboardingPages = listOf(
    OnboardingPage(
        illustration = R.drawable.undraw_security,
        title = "Votre téléphone sous bonne garde",
        subtitle = "Fichiers et applications sont analysés pour repérer les logiciels malveillants.",
        accentColor = Primary,
    ),
    OnboardingPage(
        illustration = R.drawable.undraw_phishing,
        title = "Déjouez l'hameçonnage",
        subtitle = "Les liens suspects reçus ou ouverts sont vérifiés avant de vous piéger.",
        accentColor = Danger,
    ),
    OnboardingPage(
        illustration = R.drawable.undraw_apk_scan,
        title = "Des fichiers vérifiés",
        subtitle = "Chaque APK ou téléchargement est contrôlé dès son arrivée.",
        accentColor = Warning,
    ),
    OnboardingPage(
        illustration = R.drawable.undraw_trust_hub,
        title = "Un espace de confiance",
        subtitle = "Découvrez les offres publiées par des entreprises vérifiées.",
        accentColor = BadgeSafe,
    ),
)

@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // The page count is read through a lambda from the same list the pager content and dots index
    // into, so all three stay in step: with four slides the pages run from 0 to 3.
    val pagerState = rememberPagerState(pageCount = { onboardingPages.size })
    // animateScrollToPage is a suspend function and onClick is not, so the button launches it in
    // this scope, which is cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Recomputed on each recomposition from currentPage; with four slides lastIndex is 3, so
    // isLast is true only on the fourth slide.
    val isLast = pagerState.currentPage == onboardingPages.lastIndex

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .padding(24.dp)
    ) {
        // CenterEnd places the skip button at the trailing edge of a full-width box.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // onFinished is passed as is, so "Passer" ends onboarding from any slide without
            // scrolling through the rest.
            TextButton(onClick = onFinished) { Text("Passer", color = SecondaryText) }
        }

        // The weight(1f) gives the pager all the height left after the skip row, the dots and the
        // 56dp button, so those three keep fixed positions while slides change.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { index ->
            val page = onboardingPages[index]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each illustration is drawn at a fixed 260dp and marked decorative, so only the
                // title and subtitle are announced.
                Image(
                    painter = painterResource(page.illustration),
                    contentDescription = null,
                    modifier = Modifier.size(260.dp)
                )
                Spacer(Modifier.height(32.dp))
                Text(
                    page.title,
                    color = TextWhite,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    page.subtitle,
                    color = SecondaryText,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        // One dot per slide; the current one is wider and takes its slide's accent.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // A CircleShape background on the 24dp by 8dp selected box draws a pill, while the
            // unselected 8dp squares become round dots.
            onboardingPages.forEachIndexed { index, page ->
                val selected = index == pagerState.currentPage
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(width = if (selected) 24.dp else 8.dp, height = 8.dp)
                        .background(if (selected) page.accentColor else DividerColor, CircleShape)
                )
            }
        }

        // Off the last slide, the button scrolls to currentPage + 1; for example, on slide index 1
        // it animates to index 2. On index 3, isLast is true, so index 4 is never requested. The
        // container color is indexed by currentPage, which the pager keeps within 0..3.
        Button(
            onClick = {
                if (isLast) onFinished()
                else scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = onboardingPages[pagerState.currentPage].accentColor),
            shape = RoundedCornerShape(16.dp)
        ) {
            // The label flips together with the onClick branch because both read the same isLast
            // value.
            Text(if (isLast) "Commencer" else "Suivant", fontWeight = FontWeight.Bold)
        }
    }
}
