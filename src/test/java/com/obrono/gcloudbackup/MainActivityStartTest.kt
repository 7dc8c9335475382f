package com.obrono.gcloudbackup

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app from its launcher intent (the manifest's GCloudApp, then MainActivity) against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        /** Before the app starts, so that its base URL points at the server replacement. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LaunchedApp.start()
        }
    }

    private fun launch(): ActivityScenario<Activity> {
        assertEquals(GCloudApp::class.java, LaunchedApp.app.javaClass)
        return LaunchedApp.launch()
    }

    @Test
    fun startShowsTheSignInScreen() {
        launch().use {
            compose.onNodeWithText("Welcome back").assertExists()
            compose.onNodeWithText("Log in").assertExists()
        }
    }
}
