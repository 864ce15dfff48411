/*
 * Launches MainActivity under Robolectric, skips onboarding and checks the tab bar: "色号图" shows on
 * the first tab, is gone after tapping "用豆清单", returns with "工作台", and tapping "设置" leads to a
 * screen with text containing "语言".
 */
package com.brasatro.app.ui.jobs

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.brasatro.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so its setup runs before MainActivity
     * starts.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun mainScreenShowsTabsSwitchAndSettingsOpens() {
        rule.skipOnboarding()
        rule.onNodeWithText("色号图").assertIsDisplayed()
        rule.click("用豆清单")
        rule.onNodeWithText("色号图").assertDoesNotExist()
        rule.click("工作台")
        rule.onNodeWithText("色号图").assertIsDisplayed()
        rule.click("设置")
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("语言", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
