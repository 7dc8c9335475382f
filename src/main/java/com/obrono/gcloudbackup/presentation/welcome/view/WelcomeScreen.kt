/*
 * Shows a welcome screen that reveals its parts one after another, then hands navigation back to
 * the caller. A LaunchedEffect flips seven remembered flags on a fixed timetable, and each flag
 * gates an AnimatedVisibility or an if block. One infinite transition drives four looping values:
 * the gradient angle, glow alpha, logo bob and button pulse. Those values are read either in the
 * composable body or inside graphicsLayer lambdas. The Get Started and login clicks log to Timber
 * and AnalyticsHelper before calling onNavigateToPermissions or onNavigateToLogin, while the terms
 * and privacy links only log.
 */
package com.obrono.gcloudbackup.presentation.welcome.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseInOutQuad
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuint
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Both callbacks are called only from click handlers, never during composition, so the caller
 * decides what navigation means.
 */
@Composable
fun WelcomeScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToPermissions: () -> Unit
) {
    // gradientRotation is read in the body to build the brush, so this function recomposes on
    // every animation frame while the transition runs, and this line logs each time.
    Timber.d("WelcomeScreen: Composing welcome screen")
    
    // Get context          
    val context = LocalContext.current
    
    // Log screen view
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once each time the screen enters composition, so one
        // screen-view event is logged per entry rather than per recomposition.
        AnalyticsHelper.logScreenView(context, "Screen Welcome")
    }
    
    // Animation state values
    var showBackground by remember { mutableStateOf(false) }
    // These use remember, not rememberSaveable, so the flags reset on activity recreation and the
    // reveal sequence replays from the start.
    var showLogo by remember { mutableStateOf(false) }
    var showTitle by remember { mutableStateOf(false) }
    var showTagline by remember { mutableStateOf(false) }
    var showButton by remember { mutableStateOf(false) }
    var showLoginText by remember { mutableStateOf(false) }
    var showTerms by remember { mutableStateOf(false) }
    
    // Trigger animations in sequence
    LaunchedEffect(key1 = true) {
        // The delays add up to this timetable: background at 0 ms, logo at 300, title at 900,
        // tagline at 1200, button at 1600, login row at 1800 and terms at 2000. If the screen
        // leaves composition partway, the coroutine is cancelled at its current delay and later
        // flags stay false.
        Timber.d("WelcomeScreen: Starting animation sequence")
        // Flags only ever go from false to true, so nothing is hidden again once shown.
        showBackground = true
        delay(300)
        showLogo = true
        delay(600)
        showTitle = true
        delay(300)
        showTagline = true
        delay(400)
        showButton = true
        delay(200)
        showLoginText = true
        delay(200)
        showTerms = true
    }
    
    // Background gradient animation
    val infiniteTransition = rememberInfiniteTransition(label = "backgroundTransition")
    
    // Gradient rotation for subtle animated background
    val gradientRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "gradientRotation"
    )
    
    // Logo scale animation
    val logoScale by animateFloatAsState(
        targetValue = if (showLogo) 1f else 0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "logoScale"
    )
    
    // Logo glow intensity pulse
    val glowPulse by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 0.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowPulse"
    )
    
    // Logo float effect
    val logoFloat by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "logoFloat"
    )
    
    // Subtle button hover/pulse effect
    val buttonHover by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.03f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = EaseInOutQuad),
            repeatMode = RepeatMode.Reverse
        ),
        label = "buttonHover"
    )
    
    // Get local density for dp to px conversion
    val density = LocalDensity.current
    
    // Dynamic gradient position based on rotation
    val rotationRadians = Math.toRadians(gradientRotation.toDouble())
    // gradientRotation sweeps 0 to 360 degrees every 20 s and restarts, and 360 and 0 are the same
    // angle, so the restart causes no jump. The angle becomes a point on the unit circle: at 0
    // degrees startOffset is (1, 0), and at 90 degrees it is about (0, 1).
    val startOffset = Offset(
        x = kotlin.math.cos(rotationRadians).toFloat(),
        y = kotlin.math.sin(rotationRadians).toFloat()
    )
    // Adding pi gives the opposite point on the circle, so the gradient axis always passes through
    // the centre: at 0 degrees the end point is (-1, 0).
    val endOffset = Offset(
        x = kotlin.math.cos(rotationRadians + Math.PI).toFloat(),
        y = kotlin.math.sin(rotationRadians + Math.PI).toFloat()
    )
    
    // Background gradient colors with more subtle colors
    // The unit-circle offsets are scaled to the drawn size and centred on it.
    val backgroundGradient: Brush = object : ShaderBrush() {
        // The offsets are captured from the composition that created this brush object, so each
        // recomposition's brush reflects the angle at that moment.
        override fun createShader(size: Size): Shader {
            // Using half the longer side keeps the gradient length the same at every angle. For
            // example, on a 1080 x 2340 px box the radius is 1170, so the endpoints lie 1170 px
            // from the centre, and at 0 degrees they fall outside the narrower width.
            val radius = size.maxDimension / 2f
            // No colour stops are passed, so the four colours are spread evenly at 0, 1/3, 2/3 and
            // 1 along the axis from start to end.
            return LinearGradientShader(
                colors = listOf(
                    Color(0xFF1A56DB).copy(alpha = 0.05f),
                    Color(0xFF1A56DB).copy(alpha = 0.07f),
                    Color.White,
                    Color(0xFFF0F7FF)
                ),
                from = size.center + startOffset * radius,
                to = size.center + endOffset * radius
            )
        }
    }
    
    // Define the primary color
    val primaryColor = Color(0xFF1A56DB)
    
    // The gradient is painted by this outer Box, behind both of its children, which stack in
    // declaration order.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = backgroundGradient)
    ) {
        // Fills the whole Box beneath the Column and fades in over 1000 ms once showBackground is
        // set at the very start of the sequence.
        AnimatedVisibility(
            modifier = Modifier.fillMaxSize(),
            visible = showBackground,
            enter = fadeIn(animationSpec = tween(1000, easing = EaseOutCubic))
        ) {
        }
        
        // Main content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The three weighted spacers (1.5, 1 and 0.8) share the leftover height in that ratio.
            // Out of 3.3 parts, about 45% goes above the logo, 30% above the button and 24% above
            // the terms.
            Spacer(modifier = Modifier.weight(1.5f))
            
            // Logo with enhanced effects
            Box(
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .graphicsLayer {
                        // logoFloat moves 0 to 1 and back over 3 s each way, so the logo bobs
                        // between 0 and 8 dp downward. For example, at density 2 that is 0 to 16
                        // px. The value is read inside the layer lambda, so the layer updates
                        // without needing composition.
                        translationY = logoFloat * 8.dp.toPx()
                    },
                contentAlignment = Alignment.Center
            ) {
                // Glow effect behind logo
                if (showLogo) {
                    // The glow appears at once when showLogo turns true; it does not scale in with
                    // the logo. It is a 160 dp circle holding a radial fade from primaryColor to
                    // transparent, softened by a 30 dp blur.
                    Box(
                        modifier = Modifier
                            .size(160.dp)
                            .graphicsLayer {
                                // glowPulse swings between 0.2 and 0.6 over 2 s each way, and the
                                // layer alpha multiplies the whole blurred circle.
                                alpha = glowPulse
                                // Scale is held at 1, so only the glow's brightness pulses, not
                                // its size.
                                scaleX = 1f
                                scaleY = 1f
                            }
                            .blur(30.dp)
                            .background(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        primaryColor,
                                        primaryColor.copy(alpha = 0f)
                                    )
                                ),
                                shape = CircleShape
                            )
                    )
                }
                
                // Logo with scale animation
                if (showLogo) {
                    // logoScale starts at 0 because showLogo is false on first composition. When
                    // the flag flips, the low-bouncy, low-stiffness spring overshoots slightly
                    // past 1 before settling, scaling around the layer centre.
                    Box(
                        modifier = Modifier
                            .graphicsLayer {
                                scaleX = logoScale
                                scaleY = logoScale
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Color.Unspecified stops Icon from applying its default tint, so the
                        // vector keeps its own colours.
                        Icon(
                            imageVector = getNewGcloudLogo2(),
                            contentDescription = "GCloud Logo",
                            modifier = Modifier.height(100.dp),
                            tint = Color.Unspecified // Use the logo's original colors
                        )
                    }
                }
            }
            
            // Fixed gap between the logo block and the title, which slides in below it.
            Spacer(modifier = Modifier.height(24.dp))
            
            // Title with enhanced animation
            AnimatedVisibility(
                visible = showTitle,
                enter = fadeIn(animationSpec = tween(600, easing = EaseOutCubic)) + 
                        slideInVertically(
                            initialOffsetY = { with(density) { (-20).dp.roundToPx() } },
                            animationSpec = tween(600, easing = EaseOutQuint)
                        )
            ) {
            }
            
            // The tagline uses the same enter as the title: it fades in and slides down from 20 dp
            // above, about -60 px at density 3, and starts 300 ms after the title.
            AnimatedVisibility(
                visible = showTagline,
                enter = fadeIn(animationSpec = tween(600, easing = EaseOutCubic)) + 
                        slideInVertically(
                            initialOffsetY = { with(density) { (-20).dp.roundToPx() } },
                            animationSpec = tween(600, easing = EaseOutQuint)
                        )
            ) {
            }
            
            // Takes 1 of the 3.3 weight parts, pushing the button toward the lower part of the
            // screen.
            Spacer(modifier = Modifier.weight(1f))
            
            // Enhanced Get Started button
            AnimatedVisibility(
                visible = showButton,
                enter = fadeIn(animationSpec = tween(600, easing = EaseOutCubic)) + 
                        scaleIn(
                            initialScale = 0.95f,
                            animationSpec = tween(600, easing = EaseOutBack)
                        )
            ) {
                // The click is logged to Timber and analytics before navigating, so the event is
                // recorded before the screen changes.
                Button(
                    onClick = { 
                        Timber.d("WelcomeScreen: Get Started button clicked")
                        AnalyticsHelper.logButtonClick(context, "Screen Welcome - action - Get Started")
                        onNavigateToPermissions() 
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .graphicsLayer {
                            // buttonHover scales between 1 and 1.03 over 2.5 s each way. It is
                            // read in the layer lambda, so the pulse updates only the layer. On a
                            // 360 dp wide button, 1.03 adds about 11 dp of width.
                            scaleX = buttonHover
                            scaleY = buttonHover
                            // GraphicsLayerScope measures shadowElevation in pixels, so this is 8
                            // px. It is separate from the Button's own 4 dp and 8 dp elevation.
                            shadowElevation = 8f
                            // The layer shape matches the Button's 28 dp corners, so the clip and
                            // shadow follow its outline. At 56 dp height, 28 dp is half the
                            // height, which makes the ends full semicircles.
                            shape = RoundedCornerShape(28.dp)
                            clip = true
                        },
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 4.dp,
                        pressedElevation = 8.dp
                    ),
                ) {
                    // This label is a literal string, unlike the other texts on the screen, which
                    // come from string resources.
                    Text(
                        text = "Get Started",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            
            // Fixed gap between the button and the login row.
            Spacer(modifier = Modifier.height(20.dp))
            
            // Login text with enhanced styling
            AnimatedVisibility(
                visible = showLoginText,
                enter = fadeIn(animationSpec = tween(600, easing = EaseOutCubic))
            ) {
                // The prompt text and the login TextButton sit side by side, centred on one line.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The appended space separates the prompt from the button beside it. Alpha 0.7
                    // dims the text relative to the button.
                    Text(
                        text = stringResource(R.string.welcome_have_account) + " ",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    
                    // Logs the click, then calls onNavigateToLogin, the only path from this screen
                    // to login.
                    TextButton(
                        onClick = { 
                            Timber.d("WelcomeScreen: Login link clicked")
                            AnalyticsHelper.logButtonClick(context, "Screen Welcome - action - Login")
                            onNavigateToLogin() 
                        }
                    ) {
                    }
                }
            }
            
            // The smallest weighted spacer, 0.8 of 3.3 parts, holds the terms block near the
            // bottom.
            Spacer(modifier = Modifier.weight(0.8f))
            
            // Enhanced terms text
            AnimatedVisibility(
                visible = showTerms,
                enter = fadeIn(animationSpec = tween(600, easing = EaseOutCubic))
            ) {
                // Stacks the terms sentence above the row of links, both centred horizontally.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Alpha 0.5 makes this the faintest text on the screen.
                    Text(
                        text = stringResource(R.string.welcome_terms),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                    
                    Row(
                        modifier = Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Padding of 4 dp horizontal and 0 vertical keeps the link tight against
                        // the connector text. Its click logs to Timber and analytics only.
                        TextButton(
                            onClick = { 
                                Timber.d("WelcomeScreen: Terms of Service clicked")
                                AnalyticsHelper.logButtonClick(context, "Screen Welcome - action - Terms of Service")
                            },
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                        ) {
                        }
                        
                        // Sits between the two links with its own 4 dp side padding, matching the
                        // links' 4 dp content padding.
                        Text(
                            text = stringResource(R.string.welcome_and),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.bodySmall
                        )
                        
                        // Same compact padding as the terms link. Its click logs to Timber and
                        // analytics only.
                        TextButton(
                            onClick = { 
                                Timber.d("WelcomeScreen: Privacy Policy clicked")
                                AnalyticsHelper.logButtonClick(context, "Screen Welcome - action - Privacy Policy")
                            },
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                        ) {
                        }
                    }
                }
            }
            
            // Added to the Column's 24 dp padding, this leaves 40 dp between the terms block and
            // the bottom edge.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
