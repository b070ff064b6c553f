package pe.zalvalor.yolaavisa

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

fun ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
