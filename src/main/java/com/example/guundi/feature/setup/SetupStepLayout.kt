/*
 * Shared page of the setup flow: a back row, an optional step counter, an illustration, a title, an
 * explanation, the step's own content, then a main button and an optional secondary text button.
 * Each setup screen fills it with its texts and actions.
 */
package com.example.guundi.feature.setup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.guundi.core.security.ProtectionPermissionState
import com.example.guundi.ui.theme.Background
import com.example.guundi.ui.theme.BadgeSafe
import com.example.guundi.ui.theme.Primary
import com.example.guundi.ui.theme.SecondaryText
import com.example.guundi.ui.theme.TextWhite

/**
 * The column is drawn in a fixed order, with content placed between the explanation and the main
 * button; content runs in ColumnScope, so callers can use weight or align. A null onBack hides the
 * arrow and a null step hides the counter. A null secondaryLabel hides the text button, and
 * onSecondary is then never reachable.
 */
@Composable
internal fun SetupStepLayout(
    step: String?,
    image: Int,
    title: String,
    text: String,
    primaryLabel: String,
    onPrimary: () -> Unit,
    onBack: (() -> Unit)?,
    secondaryLabel: String? = null,
    onSecondary: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // verticalScroll comes before padding, so the padding belongs to the scrolled content. A step
    // with long text or several grant rows can still be scrolled to its buttons on a short screen.
    Column(
        Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = TextWhite)
                }
            }
            // The weighted spacer takes all free width, so the step counter stays at the right
            // edge whether the back arrow is there or not.
            Spacer(Modifier.weight(1f))
            if (step != null) Text(step, color = SecondaryText, fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))
        // The picture is marked decorative with a null contentDescription. Its height is fixed at
        // 180.dp whatever the drawable's own size.
        Image(
            painterResource(image),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(180.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text(
            title,
            color = TextWhite,
            fontSize = 24.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center
        )
        Text(
            text,
            color = SecondaryText,
            fontSize = 15.sp,
            lineHeight = 22.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 10.dp, bottom = 20.dp)
        )
        // The step's own content sits between the explanation and a 24.dp gap before the main
        // button. Content left at its empty default only leaves that gap.
        content()
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onPrimary,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = Color.White)
        ) {
            Text(primaryLabel, fontWeight = FontWeight.Bold)
        }
        if (secondaryLabel != null) {
            TextButton(onClick = onSecondary, modifier = Modifier.padding(top = 6.dp)) {
                Text(secondaryLabel, color = SecondaryText)
            }
        }
    }
}

/** One grant with its state: a check when given, an empty circle otherwise. */
@Composable
internal fun GrantStatus(label: String, granted: Boolean) {
    // The 24.dp icon plus the 10.dp start padding on the label set the 34.dp indent that GrantRow
    // uses for its detail text.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            if (granted) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (granted) BadgeSafe else SecondaryText
        )
        Text(label, color = TextWhite, fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp))
    }
}

/**
 * The protections' grants, read again each time the screen resumes (back from a system page);
 * [detach] is the step's own piece that removes the observer when the screen leaves.
 */
@Composable
internal fun rememberGrantsOnResume(
    detach: (LifecycleOwner, LifecycleEventObserver) -> DisposableEffectResult,
): MutableState<ProtectionPermissionState> {
    // The context is captured here and used for both the first read and every later read on
    // resume.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember has no key, so the first read happens once, when the composable enters composition.
    // Later changes come only from the resume observer or from a caller writing to the returned
    // state.
    val state = remember { mutableStateOf(ProtectionPermissionState.read(context)) }
    // The effect is keyed on lifecycleOwner: a different owner disposes the old effect and
    // attaches a new observer to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a read, which covers coming back from a system settings page or
        // from a permission dialog.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) state.value = ProtectionPermissionState.read(context)
        }
        // A newly added lifecycle observer is taken through the events up to the current state. If
        // the screen is already resumed, it gets ON_RESUME right away and the grants are read a
        // second time.
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's result is whatever detach returns for this owner and observer. Nothing else
        // in this function removes the observer from the lifecycle.
        detach(lifecycleOwner, observer)
    }
    // The MutableState itself is returned, so screens can also write to it, as the permission
    // launchers do with a fresh read when a dialog closes.
    return state
}
