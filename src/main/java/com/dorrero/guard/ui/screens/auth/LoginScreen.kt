/*
 * Renders the employee sign-in screen and runs its one submit flow. LoginScreen owns the form,
 * remember-device and password-visibility state and passes values plus change callbacks down to
 * StitchLoginCard, which lays out the card and only reports edits back up. Sign In and Try Again
 * both call submitLogin: it writes the validated form back, then in a coroutine marks it
 * submitting, awaits onLoginSubmitted, and writes the outcome onto whatever the form holds at that
 * moment. Text fields are built by StitchInputShell around BasicTextField. The small icons are
 * drawn on a Canvas from fractions of their box size, so they scale with the dp size they are
 * given.
 */
package com.dorrero.guard.ui.screens.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.ui.theme.DorreRoGold
import kotlinx.coroutines.launch

/**
 * Fixed colours used across the card. They do not come from MaterialTheme, so they stay the same
 * under any theme; only the error texts and error borders read MaterialTheme.colorScheme.error.
 */
private val StitchPageBackground = Color(0xFFF7F9FB)
private val StitchCardBorder = Color(0xFFE0E3E8)
private val StitchInputBorder = Color(0xFFC8CDD4)
private val StitchInputFill = Color(0xFFFAFBFC)
private val StitchText = Color(0xFF1C1F23)
private val StitchMutedText = Color(0xFF53575F)
private val StitchFaintText = Color(0xFFC6CAD2)
private val StitchIcon = Color(0xFF8B9098)
private val StitchGoldText = Color(0xFF8B6D00)

/**
 * Stateful entry point: the form, checkbox and visibility flags live here, and every child gets
 * them as plain values plus lambdas that replace them. The caller supplies onLoginSubmitted, which
 * receives the canonical username and the password and reports success or failure through Result.
 */
@Composable
fun LoginScreen(
    appConfig: AppConfig,
    onLoginSubmitted: suspend (identifier: String, password: String) -> Result<Unit>
) {
    // Tied to this composable's lifetime: when LoginScreen leaves the composition the scope is
    // cancelled, and a login coroutine started by submitLogin is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    // The whole form is one immutable value, and every edit replaces it with a copy so
    // recomposition sees the change. Because this is a delegated local, lambdas that read
    // formState later see the latest value, not the value at the time they were created.
    var formState by remember { mutableStateOf(LoginFormState()) }
    // Kept only in this screen's state through remember, so it survives recomposition but not a
    // configuration change. In the shown code it reaches only the checkbox.
    var rememberDevice by remember { mutableStateOf(false) }
    // Starts false, so the password field first renders masked.
    var passwordVisible by remember { mutableStateOf(false) }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = StitchPageBackground
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 25.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(126.dp))

            // The card is stateless: each callback below is the only path by which a user action
            // changes the three state holders above.
            StitchLoginCard(
                formState = formState,
                rememberDevice = rememberDevice,
                passwordVisible = passwordVisible,
                onRememberDeviceChanged = { rememberDevice = it },
                onPasswordVisibilityChanged = { passwordVisible = it },
                onEmployeeIdChanged = { formState = formState.copy(employeeId = it) },
                onPasswordChanged = { formState = formState.copy(password = it) },
                onSubmitLogin = {
                    submitLogin(
                        coroutineScope = coroutineScope,
                        formState = formState,
                        currentFormState = { formState },
                        onFormStateChanged = { formState = it },
                        onLoginSubmitted = onLoginSubmitted
                    )
                }
            )

            // Takes all vertical space left below the card, so the card stays pinned 126dp from
            // the top instead of being centred. The Column does not scroll, so on a short screen
            // the card can be cut off at the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.height(18.dp))
        }
    }
}

/**
 * Pure layout of the card: a gold top bar, the branding, the two inputs, the checkbox row, an
 * optional error block, the Sign In button and the footer. It reads only its parameters and
 * changes nothing itself.
 */
@Composable
private fun StitchLoginCard(
    formState: LoginFormState,
    rememberDevice: Boolean,
    passwordVisible: Boolean,
    onRememberDeviceChanged: (Boolean) -> Unit,
    onPasswordVisibilityChanged: (Boolean) -> Unit,
    onEmployeeIdChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onSubmitLogin: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = BorderStroke(1.dp, StitchCardBorder)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Thin 4dp accent strip across the top edge; it is outside the padded inner Column, so
            // it spans the card's full width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(DorreRoGold)
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp, vertical = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                StitchGuardMark()
                Spacer(modifier = Modifier.height(28.dp))
                Text(
                    text = "Acme Guard",
                    color = StitchText,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = 31.sp,
                        lineHeight = 38.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.sp
                    )
                )
                Text(
                    text = "Institutional Grade Protection",
                    color = StitchMutedText,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = 18.sp,
                        lineHeight = 25.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp
                    )
                )

                Spacer(modifier = Modifier.height(52.dp))

                StitchInputLabel(text = "Employee ID")
                // isError and supportingText both come from employeeIdError, so the red border and
                // the message under the field always appear together. prefix is an empty lambda,
                // so the prefix slot is invoked but draws nothing.
                StitchInputShell(
                    value = formState.employeeId,
                    onValueChange = onEmployeeIdChanged,
                    placeholder = "ABCD001",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    isError = formState.employeeIdError != null,
                    supportingText = formState.employeeIdError,
                    leadingIcon = { EmployeeIcon() },
                    prefix = {}
                )
                Spacer(modifier = Modifier.height(20.dp))

                // SpaceBetween with weight(1f) on the label pushes the "Forgot Password?" text to
                // the right edge; that text has no click handler.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    StitchInputLabel(
                        text = "Password",
                        modifier = Modifier.weight(1f)
                    )
                    Text(
                        text = "Forgot Password?",
                        color = StitchGoldText,
                        style = TextStyle(
                            fontSize = 13.sp,
                            lineHeight = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.sp
                        )
                    )
                }
                // Same shell as the Employee ID field, with masking and a visibility toggle;
                // passwordError drives both the border colour and the message.
                StitchInputShell(
                    value = formState.password,
                    onValueChange = onPasswordChanged,
                    placeholder = "Password",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    isError = formState.passwordError != null,
                    supportingText = formState.passwordError,
                    leadingIcon = { LockIcon() },
                    trailingIcon = {
                        IconButton(
                            onClick = { onPasswordVisibilityChanged(!passwordVisible) }
                        ) {
                            EyeIcon()
                        }
                    }
                )

                Spacer(modifier = Modifier.height(18.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Checkbox(
                        checked = rememberDevice,
                        onCheckedChange = onRememberDeviceChanged,
                        colors = CheckboxDefaults.colors(
                            checkedColor = DorreRoGold,
                            uncheckedColor = StitchInputBorder,
                            checkmarkColor = Color.Black
                        )
                    )
                    Text(
                        text = "Remember this device",
                        color = StitchMutedText,
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.sp
                        )
                    )
                }

                // The error block appears only after a failed submission has set formError. It is
                // placed under the checkbox, so the card grows downward when it shows.
                if (formState.formError != null) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = formState.formError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Calls the same onSubmitLogin as the main button, so it re-validates and
                    // resubmits the current field values. Disabling it while isSubmitting prevents
                    // a second request starting on top of the one in flight.
                    TextButton(
                        onClick = onSubmitLogin,
                        enabled = !formState.isSubmitting
                    ) {
                        Text(text = "Try Again")
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))
                // Enabled state comes from formState.canSubmit, not from isSubmitting directly, so
                // whether a submission in progress disables it depends on that property.
                Button(
                    onClick = onSubmitLogin,
                    enabled = formState.canSubmit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(61.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Black,
                        contentColor = Color.White,
                        disabledContainerColor = Color.Black.copy(alpha = 0.74f),
                        disabledContentColor = Color.White.copy(alpha = 0.9f)
                    ),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 10.dp)
                ) {
                    // While a submission is in flight the spinner replaces both the arrow and the
                    // label. The button's height is fixed at 61dp, so this swap does not move the
                    // layout.
                    if (formState.isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        LoginArrowIcon()
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(
                            text = "Sign In",
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                fontSize = 19.sp,
                                lineHeight = 24.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.sp
                            )
                        )
                    }
                }

                Spacer(modifier = Modifier.height(58.dp))
                Text(
                    text = "AUTHORIZED ACCESS ONLY",
                    color = StitchFaintText,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp
                    )
                )
                Spacer(modifier = Modifier.height(18.dp))
                // Footer row; spacedBy(12dp) puts equal gaps between the shield, both labels, the
                // dot separator and the round badge.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    ShieldIcon()
                    Text(
                        text = "Encrypted",
                        color = StitchMutedText,
                        style = footerMetaTextStyle()
                    )
                    Text(
                        text = ".",
                        color = StitchFaintText,
                        style = footerMetaTextStyle()
                    )
                    BravoOsTinyMark()
                    Text(
                        text = "Acme Guard",
                        color = StitchMutedText,
                        style = footerMetaTextStyle()
                    )
                }
            }
        }
    }
}

/**
 * Field caption. It fills the width it is given, so in the password row the weight(1f) passed by
 * the caller decides its width and leaves room for the "Forgot Password?" text.
 */
@Composable
private fun StitchInputLabel(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        color = StitchMutedText,
        style = TextStyle(
            fontSize = 16.sp,
            lineHeight = 22.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),
        modifier = modifier.fillMaxWidth()
    )
}

/**
 * Wraps BasicTextField in a custom decorationBox: a 60dp rounded, bordered row with leading icon,
 * optional prefix, text area, optional trailing icon, and an error line below the box when
 * supportingText is non-null. isError only recolours the border; the message comes from
 * supportingText alone.
 */
@Composable
private fun StitchInputShell(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardOptions: KeyboardOptions,
    isError: Boolean,
    supportingText: String?,
    modifier: Modifier = Modifier,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: @Composable () -> Unit,
    prefix: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = keyboardOptions,
            visualTransformation = visualTransformation,
            singleLine = true,
            textStyle = TextStyle(
                color = StitchText,
                fontSize = 18.sp,
                lineHeight = 24.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp
            ),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(StitchInputFill)
                        .border(
                            width = 1.dp,
                            color = if (isError) MaterialTheme.colorScheme.error else StitchInputBorder,
                            shape = RoundedCornerShape(14.dp)
                        )
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    leadingIcon()
                    // weight(1f) gives the text area all width left over after the icons, so a
                    // trailing icon stays at the right edge.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        prefix?.invoke()
                        // Placeholder and text are stacked in one Box. The placeholder shows while
                        // value is blank, so a value of only spaces, such as "  ", shows the
                        // placeholder with the spaces over it.
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            if (value.isBlank()) {
                                Text(
                                    text = placeholder,
                                    color = StitchText.copy(alpha = 0.60f),
                                    style = TextStyle(
                                        fontSize = 18.sp,
                                        lineHeight = 24.sp,
                                        fontWeight = FontWeight.Normal,
                                        letterSpacing = 0.sp
                                    )
                                )
                            }
                            innerTextField()
                        }
                    }
                    trailingIcon?.invoke()
                }
            }
        )
        // Shown only when the caller passes a message; null collapses the space below the field to
        // nothing.
        supportingText?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
            )
        }
    }
}

/**
 * Bold text with a 4dp end gap, sized for the prefix slot of StitchInputShell.
 */
@Composable
private fun StitchUsernamePrefix(text: String) {
    Text(
        text = text,
        color = StitchText,
        style = TextStyle(
            fontSize = 18.sp,
            lineHeight = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),
        modifier = Modifier.padding(end = 4.dp)
    )
}

/**
 * Draws the app icon from a drawable at 48dp, with ContentScale.Fit so it keeps its aspect ratio
 * inside that square.
 */
@Composable
private fun StitchGuardMark() {
    Image(
        painter = painterResource(com.dorrero.guard.R.drawable.official_guard_app_icon),
        contentDescription = "Acme Guard",
        modifier = Modifier.size(48.dp),
        contentScale = ContentScale.Fit
    )
}

/**
 * Person outline on a 24dp canvas: a stroked head circle centred at (12dp, about 8.2dp) with
 * radius 4.5dp, and a shoulder curve from (4.8dp, 19.7dp) to (19.2dp, 19.7dp), with control points
 * at 56% height that pull it up into an arch.
 */
@Composable
private fun EmployeeIcon() {
    Canvas(modifier = Modifier.size(24.dp)) {
        // The 3dp stroke is converted to pixels here because all draw calls below work in pixels.
        val stroke = 3.dp.toPx()
        drawCircle(
            color = StitchIcon,
            radius = 4.5.dp.toPx(),
            center = Offset(size.width / 2f, size.height * 0.34f),
            style = Stroke(width = stroke)
        )
        val path = Path().apply {
            moveTo(size.width * 0.20f, size.height * 0.82f)
            cubicTo(
                size.width * 0.24f,
                size.height * 0.56f,
                size.width * 0.76f,
                size.height * 0.56f,
                size.width * 0.80f,
                size.height * 0.82f
            )
        }
        drawPath(
            path = path,
            color = StitchIcon,
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
    }
}

/**
 * Padlock on a 24dp canvas: a rounded body rectangle from 42% to 90% of the height, a U-shaped
 * shackle whose legs start at the body's top edge, and a filled keyhole dot.
 */
@Composable
private fun LockIcon() {
    Canvas(modifier = Modifier.size(24.dp)) {
        val stroke = 3.dp.toPx()
        drawRoundRect(
            color = StitchIcon,
            topLeft = Offset(size.width * 0.18f, size.height * 0.42f),
            size = androidx.compose.ui.geometry.Size(size.width * 0.64f, size.height * 0.48f),
            cornerRadius = CornerRadius(4.dp.toPx()),
            style = Stroke(width = stroke)
        )
        // The legs at 34% and 66% width rise from the body top (42%) to 30%. The cubic's control
        // points at 15% height round the top to a peak near 19%.
        val shackle = Path().apply {
            moveTo(size.width * 0.34f, size.height * 0.42f)
            lineTo(size.width * 0.34f, size.height * 0.30f)
            cubicTo(
                size.width * 0.34f,
                size.height * 0.15f,
                size.width * 0.66f,
                size.height * 0.15f,
                size.width * 0.66f,
                size.height * 0.30f
            )
            lineTo(size.width * 0.66f, size.height * 0.42f)
        }
        drawPath(
            path = shackle,
            color = StitchIcon,
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
        // No style is given, so this circle is filled rather than stroked, which draws a solid
        // keyhole.
        drawCircle(
            color = StitchIcon,
            radius = 2.dp.toPx(),
            center = Offset(size.width / 2f, size.height * 0.62f)
        )
    }
}

/**
 * Almond eye outline made from two mirrored cubics between 10% and 90% of the width, with a
 * stroked 4dp pupil at the centre.
 */
@Composable
private fun EyeIcon() {
    Canvas(modifier = Modifier.size(24.dp)) {
        val stroke = 3.dp.toPx()
        val eye = Path().apply {
            moveTo(size.width * 0.10f, size.height * 0.50f)
            cubicTo(
                size.width * 0.26f,
                size.height * 0.30f,
                size.width * 0.74f,
                size.height * 0.30f,
                size.width * 0.90f,
                size.height * 0.50f
            )
            // The lower curve returns to the start point (10%, 50%); close() then seals the path,
            // and the round join softens the two pointed ends.
            cubicTo(
                size.width * 0.74f,
                size.height * 0.70f,
                size.width * 0.26f,
                size.height * 0.70f,
                size.width * 0.10f,
                size.height * 0.50f
            )
            close()
        }
        drawPath(eye, StitchIcon, style = Stroke(width = stroke, join = StrokeJoin.Round))
        drawCircle(
            color = StitchIcon,
            radius = 4.dp.toPx(),
            center = Offset(size.width / 2f, size.height / 2f),
            style = Stroke(width = stroke)
        )
    }
}

/**
 * Right-pointing arrow on a 22dp canvas: a horizontal shaft from 18% to 82% width, plus two head
 * strokes that both end at the shaft tip (82%, 50%) and start at 20% and 80% height.
 */
@Composable
private fun LoginArrowIcon() {
    Canvas(modifier = Modifier.size(22.dp)) {
        val stroke = 3.dp.toPx()
        drawLine(
            color = Color.White,
            start = Offset(size.width * 0.18f, size.height * 0.50f),
            end = Offset(size.width * 0.82f, size.height * 0.50f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = Color.White,
            start = Offset(size.width * 0.52f, size.height * 0.20f),
            end = Offset(size.width * 0.82f, size.height * 0.50f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = Color.White,
            start = Offset(size.width * 0.52f, size.height * 0.80f),
            end = Offset(size.width * 0.82f, size.height * 0.50f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}

/**
 * Filled shield on a 16dp canvas: a pointed top at (50%, 6%), straight shoulders down to 48%, and
 * two cubics that taper to a point at (50%, 96%). drawPath with no style fills the shape.
 */
@Composable
private fun ShieldIcon() {
    Canvas(modifier = Modifier.size(16.dp)) {
        val path = Path().apply {
            moveTo(size.width * 0.50f, size.height * 0.06f)
            lineTo(size.width * 0.82f, size.height * 0.18f)
            lineTo(size.width * 0.82f, size.height * 0.48f)
            cubicTo(
                size.width * 0.82f,
                size.height * 0.70f,
                size.width * 0.67f,
                size.height * 0.86f,
                size.width * 0.50f,
                size.height * 0.96f
            )
            cubicTo(
                size.width * 0.33f,
                size.height * 0.86f,
                size.width * 0.18f,
                size.height * 0.70f,
                size.width * 0.18f,
                size.height * 0.48f
            )
            lineTo(size.width * 0.18f, size.height * 0.18f)
            close()
        }
        drawPath(path, StitchIcon)
    }
}

/**
 * A 999dp corner radius is larger than half the 26dp box, and the shape clamps it, so the clip is
 * a full circle holding the two-letter text.
 */
@Composable
private fun BravoOsTinyMark() {
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "AC",
            color = StitchGoldText,
            style = TextStyle(
                fontSize = 13.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp
            )
        )
    }
}

/**
 * A fresh TextStyle is built on each call; it is shared by the three footer texts so they keep the
 * same size and 1sp tracking.
 */
private fun footerMetaTextStyle() = TextStyle(
    fontSize = 13.sp,
    lineHeight = 18.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = 1.sp
)

// Validates the form and, when both fields are valid, submits the canonical username and password.
private fun submitLogin(
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    formState: LoginFormState,
    currentFormState: () -> LoginFormState,
    onFormStateChanged: (LoginFormState) -> Unit,
    onLoginSubmitted: suspend (identifier: String, password: String) -> Result<Unit>
) {
    // Validation runs on the snapshot taken at click time and returns a new form state, which is
    // written back at once so field errors appear even when nothing is submitted.
    val validated = LoginValidator.validate(formState)
    onFormStateChanged(validated)
    // Any field error stops here, before a coroutine starts, so onLoginSubmitted is never called
    // with invalid input.
    if (validated.employeeIdError != null || validated.passwordError != null) return

    coroutineScope.launch {
        // Set before the suspend call, so the spinner and the disabled Try Again show for the
        // whole time the request is in flight.
        onFormStateChanged(validated.copy(isSubmitting = true))
        // The Employee ID is normalised here, while the password is passed exactly as typed.
        val canonicalUsername = GuardLoginUsername.toCanonicalUsername(validated.employeeId)
        val result = onLoginSubmitted(canonicalUsername, validated.password)
        // The final state is built from the form as it is now, so edits typed while the request
        // was in flight are kept.
        onFormStateChanged(
            if (result.isSuccess) {
                // On success only the submitting flag is cleared; every other field, including any
                // formError, stays as it currently is.
                currentFormState().copy(isSubmitting = false)
            } else {
                // On failure the error text comes from the Result's exception through
                // toSafeLoginMessage, so the raw exception is never shown as it is.
                currentFormState().copy(
                    isSubmitting = false,
                    formError = result.exceptionOrNull().toSafeLoginMessage()
                )
            }
        )
    }
}

// Only known user-safe messages are shown; anything else becomes a generic connection error.
private fun Throwable?.toSafeLoginMessage(): String {
    // A null receiver and a null message both produce a null here; either one then takes the same
    // membership check as any other message.
    val message = this?.message
    // Matching is exact membership in AuthUserMessages.safeMessages, so a message worded even
    // slightly differently from every entry falls through to the generic text.
    return if (message in AuthUserMessages.safeMessages) {
        // Narrows the nullable message to the String this function must return.
        requireNotNull(message)
    } else {
        "Unable to connect to Acme. Please check your internet connection and try again."
    }
}
