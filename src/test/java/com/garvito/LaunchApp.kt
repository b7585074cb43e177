package com.garvito

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's example, not part of the suite: starts the app as Android would, from its manifest
 * under Robolectric, and prints the texts that its launcher screen shows.
 * mvn -B test -Dtest=LaunchApp
 */
@RunWith(AndroidJUnit4::class)
class LaunchApp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun printLauncherScreen() {
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
    }
}
