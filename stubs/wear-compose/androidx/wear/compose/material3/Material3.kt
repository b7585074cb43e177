// Stand-in for androidx.wear.compose.material3, which no registry here serves: Text, ColorScheme and
// MaterialTheme with only the parameters that the app passes, handed on to
// androidx.compose.material3. Not the real library.
package androidx.wear.compose.material3

import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

/**
 * Unlike the library's Text, this one takes no modifier, maxLines or overflow, and draws through
 * the phone Text.
 */
@Composable
fun Text(
    text: String,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    textAlign: TextAlign? = null,
    style: TextStyle = TextStyle.Default,
) = androidx.compose.material3.Text(
    text = text,
    color = color,
    fontSize = fontSize,
    fontStyle = fontStyle,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    textAlign = textAlign,
    style = style,
)

/** The watch palette; the Dim roles have no slot in the phone scheme and are only kept. */
class ColorScheme(
    val primary: Color,
    val primaryDim: Color,
    val primaryContainer: Color,
    val onPrimary: Color,
    val onPrimaryContainer: Color,
    val secondary: Color,
    val secondaryDim: Color,
    val secondaryContainer: Color,
    val onSecondary: Color,
    val onSecondaryContainer: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val background: Color,
    val onBackground: Color,
    val error: Color,
)

/**
 * The library's theme defaults colorScheme and takes typography and shapes; this stub requires a
 * scheme and leaves those at phone defaults.
 */
@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(
        colorScheme = with(colorScheme) {
            // Roles not passed here, such as tertiary, take the phone library's dark defaults.
            darkColorScheme(
                primary = primary,
                primaryContainer = primaryContainer,
                onPrimary = onPrimary,
                onPrimaryContainer = onPrimaryContainer,
                secondary = secondary,
                secondaryContainer = secondaryContainer,
                onSecondary = onSecondary,
                onSecondaryContainer = onSecondaryContainer,
                onSurface = onSurface,
                onSurfaceVariant = onSurfaceVariant,
                background = background,
                onBackground = onBackground,
                error = error,
            )
        },
        content = content,
    )
