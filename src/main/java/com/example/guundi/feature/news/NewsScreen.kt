/*
 * Renders the cyber-news screen, where a row of category chips switches between news articles and
 * user scam reports, and a floating button opens a sheet for submitting a report. NewsScreen
 * collects three states from NewsViewModel: articles, reports and submission. It passes each state
 * to the composable that draws it and sends retry and send actions back to the model. The selected
 * chip is local UI state and decides which list renders and which subtitle shows. ReportsList,
 * ScamReportCard and NewsCard only draw the state or DTO they receive and hold no state of their
 * own.
 */
package com.example.guundi.feature.news

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.guundi.data.remote.CyberNewsDto
import com.example.guundi.data.remote.ScamReportDto
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.CardBackground
import com.example.guundi.ui.theme.CardElevated
import com.example.guundi.ui.theme.Danger
import com.example.guundi.ui.theme.DividerColor
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite
import com.example.guundi.ui.theme.Warning

/**
 * Entry point of the screen; the model defaults to the Hilt-provided instance, so callers can pass
 * another NewsViewModel instead.
 */
@Composable
fun NewsScreen(model: NewsViewModel = hiltViewModel()) {
    // These labels are also the filter keys: they are compared verbatim with article.category, so
    // they must match the article data exactly, accents and case included.
    val categories = listOf("Tout", "Signalements", "Malwares", "Phishing", "Conseils", "Mises à jour")
    // Kept with remember only, so the selection goes back to "Tout" if the activity is recreated.
    var selectedCategory by remember { mutableStateOf("Tout") }
    // Each collected state triggers recomposition when it changes, so the branches and the sheet
    // below always read current values.
    val newsState by model.state.collectAsState()
    val reportsState by model.reports.collectAsState()
    val submitState by model.submit.collectAsState()
    // Controls whether ScamReportSheet is composed; it also lives in remember only and closes on
    // recreation.
    var showSheet by remember { mutableStateOf(false) }

    // The "Signalements" category shows user scam reports instead of news articles
    val onReports = selectedCategory == "Signalements"
    // "Tout" keeps every article; any other chip keeps exact matches only, so "Phishing" keeps an
    // article whose category is "Phishing" but drops one whose category is "phishing".
    val filtered = newsState.articles.filter { selectedCategory == "Tout" || it.category == selectedCategory }

    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Background, Background)))) {
        Column(modifier = Modifier.fillMaxSize()) {
            Spacer(Modifier.height(60.dp))

            Column(modifier = Modifier.padding(horizontal = 24.dp)) {
                Text(
                    "Cyber-Actualités",
                    color = TextWhite,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = (-0.5).sp
                )
                // The subtitle follows the same onReports flag that selects the list below, so
                // text and content always switch together.
                Text(
                    if (onReports) "Ce que d'autres ont vécu, pour vous protéger"
                    else "Restez informé des dernières menaces",
                    color = SecondaryText,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            Spacer(Modifier.height(24.dp))

            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Tapping a chip writes selectedCategory, which recomputes onReports and filtered
                // on the next recomposition.
                items(categories) { category ->
                    val isSelected = category == selectedCategory
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) Primary else CardBackground,
                        border = if (!isSelected) BorderStroke(1.dp, DividerColor) else null
                    ) {
                        Text(
                            text = category,
                            color = if (isSelected) Color.White else SecondaryText,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            modifier = Modifier
                                .clickable { selectedCategory = category }
                                .padding(horizontal = 20.dp, vertical = 10.dp)
                        )
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // Branch order sets precedence: loading wins over error, and error wins over an empty
            // result, so a state that is both loading and failed shows the spinner.
            if (onReports) {
                ReportsList(reportsState, onRetry = model::refreshReports)
            } else when {
                newsState.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Primary)
                }
                newsState.error != null -> Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This branch runs only when error is non-null; the elvis just satisfies the
                    // type because the property is read a second time here.
                    Text(newsState.error ?: "", color = SecondaryText)
                    TextButton(onClick = model::refresh) { Text("Réessayer") }
                }
                // Reached when articles exist but none match the chip, for example choosing
                // "Malwares" when every article is tagged "Phishing".
                filtered.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Aucune actualité dans cette catégorie.", color = SecondaryText)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 100.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // No item key is given, so Compose tracks cards by position when the filtered
                    // list changes.
                    items(filtered) { article -> NewsCard(article) }
                }
            }
        }

        // clearSubmitState runs before the sheet opens and again on dismiss, so each opening
        // starts from the reset submit state and not from the previous result.
        ExtendedFloatingActionButton(
            onClick = {
                model.clearSubmitState()
                showSheet = true
            },
            icon = { Icon(Icons.Default.Edit, contentDescription = null) },
            text = { Text("Raconter ma propre arnaque") },
            containerColor = Danger,
            contentColor = Color.White,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 24.dp, bottom = 110.dp)
        )
    }

    // The sheet is composed outside the Box, so it is not laid out inside the column; it shows the
    // collected submitState and passes its input straight to model.sendReport.
    if (showSheet) {
        ScamReportSheet(
            submitState = submitState,
            onDismiss = {
                showSheet = false
                model.clearSubmitState()
            },
            onSend = model::sendReport
        )
    }

}

/**
 * Mirrors the news branch with the same precedence (loading, then error, then empty, then list),
 * but retries through the onRetry callback it receives.
 */
@Composable
private fun ReportsList(state: ReportsState, onRetry: () -> Unit) {
    when {
        state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        state.error != null -> Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // error is used without an elvis here because the check above lets Kotlin smart-cast
            // it to non-null.
            Text(state.error, color = SecondaryText)
            TextButton(onClick = onRetry) { Text("Réessayer") }
        }
        // The empty state adds an invitation to post a report, pointing the user toward the
        // floating button.
        state.reports.isEmpty() -> Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Aucun signalement publié pour le moment.",
                color = SecondaryText,
                fontSize = 15.sp
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Soyez le premier à raconter une arnaque que vous avez reçue. Votre témoignage protégera les autres.",
                color = SecondaryText.copy(alpha = 0.7f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 180.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list's 180dp bottom padding lets the last report scroll above the floating
            // button, which sits 110dp from the bottom.
            items(state.reports) { report -> ScamReportCard(report) }
        }
    }
}

/**
 * Draws one report: a type badge and date, then title, story, an optional quoted excerpt, author,
 * city and loss line, and finally the channel.
 */
@Composable
private fun ScamReportCard(report: ScamReportDto) {
    // Linear search of the label pairs by code; an unknown scam_type falls back to the raw code,
    // which is then shown uppercased in the badge.
    val typeLabel = SCAM_TYPE_LABELS.firstOrNull { it.first == report.scam_type }?.second
        ?: report.scam_type
    val channelLabel = CHANNEL_LABELS.firstOrNull { it.first == report.channel }?.second
        ?: report.channel

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground.copy(alpha = 0.8f)),
        border = BorderStroke(1.dp, DividerColor.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(shape = RoundedCornerShape(8.dp), color = Danger.copy(alpha = 0.18f)) {
                    Text(
                        typeLabel.uppercase(),
                        color = Danger,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
                // Keeps only the first ten characters, which is the date part if the timestamp is
                // ISO-8601; a shorter string is shown whole.
                Text(
                    report.created_at.take(10),
                    color = SecondaryText,
                    fontSize = 11.sp
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(
                report.title,
                color = TextWhite,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(8.dp))
            // The story is cut at six lines with an ellipsis, so long stories keep cards a similar
            // height.
            Text(
                report.story,
                color = SecondaryText,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                maxLines = 6,
                overflow = TextOverflow.Ellipsis
            )

            // The excerpt block, including its top spacer, is drawn only when message_excerpt is
            // non-null.
            report.message_excerpt?.let { excerpt ->
                Spacer(Modifier.height(12.dp))
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = CardElevated,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Wrapped in typographic opening and closing quotes and set in monospace to
                    // set it apart as the text the user received.
                    Text(
                        "\u201C$excerpt\u201D",
                        color = TextWhite.copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }

            Spacer(Modifier.height(14.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    Icons.Default.Person,
                    contentDescription = null,
                    tint = SecondaryText,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(Modifier.width(4.dp))
                Text(report.author, color = SecondaryText, fontSize = 12.sp)
                // The location icon, its spacing and the city are all skipped when city is null.
                report.city?.let {
                    Spacer(Modifier.width(14.dp))
                    Icon(
                        Icons.Default.LocationOn,
                        contentDescription = null,
                        tint = SecondaryText,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(it, color = SecondaryText, fontSize = 12.sp)
                }
                // A null, zero or negative amount hides the loss text, so only an actual loss is
                // shown.
                report.amount_lost?.takeIf { it > 0 }?.let {
                    // The weighted spacer takes all free width in the row, pushing the amount to
                    // the right edge even though the row is arranged from the start.
                    Spacer(Modifier.weight(1f))
                    Text(
                        "$it FCFA perdus",
                        color = Danger,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(6.dp))
            // Uses the same lookup-with-fallback as typeLabel, so an unmapped channel code is
            // shown as is.
            Text(
                "Reçu par $channelLabel",
                color = SecondaryText.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Public card for one article: a 180dp gradient header with an optional trending badge, then
 * category, date, title, a two-line summary and an action row.
 */
@Composable
fun NewsCard(article: CyberNewsDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground.copy(alpha = 0.8f)),
        border = BorderStroke(1.dp, DividerColor.copy(alpha = 0.5f))
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(Brush.linearGradient(listOf(CardElevated, CardBackground)))
            ) {
                // The badge is pinned to the header's top-left corner and only appears when
                // is_trending is true.
                if (article.is_trending) {
                    Surface(
                        modifier = Modifier
                            .padding(16.dp)
                            .align(Alignment.TopStart),
                        shape = RoundedCornerShape(8.dp),
                        color = Warning.copy(alpha = 0.9f)
                    ) {
                        Text("EN HAUSSE", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
                    }
                }
            }

            Column(modifier = Modifier.padding(20.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(article.category.uppercase(), color = Primary, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    // Same ten-character cut as on report cards, showing only the date part of
                    // published_at.
                    Text(article.published_at.take(10), color = SecondaryText, fontSize = 12.sp)
                }

                Spacer(modifier = Modifier.height(12.dp))
                Text(article.title, color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp)
                Spacer(modifier = Modifier.height(8.dp))
                // The summary is limited to two lines, much shorter than the six lines allowed for
                // report stories.
                Text(article.summary, color = SecondaryText, fontSize = 14.sp, lineHeight = 20.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)

                Spacer(modifier = Modifier.height(20.dp))
                // The weighted spacer takes all free width, so the two icon buttons stay at the
                // left and LIRE at the right whatever arrangement the row sets.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { }) { Icon(Icons.Default.ThumbUp, null, tint = SecondaryText, modifier = Modifier.size(18.dp)) }
                    IconButton(onClick = { }) { Icon(Icons.Default.Share, null, tint = SecondaryText, modifier = Modifier.size(18.dp)) }
                    Spacer(modifier = Modifier.weight(1f))
                    TextButton(onClick = { }) {
                        Text("LIRE", color = Primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // The 4dp start padding falls inside the 16dp size, leaving 12dp of width
                        // for the chevron next to the label.
                        Icon(Icons.Default.ChevronRight, null, tint = Primary, modifier = Modifier.size(16.dp).padding(start = 4.dp))
                    }
                }
            }
        }
    }
}
