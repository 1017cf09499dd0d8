/*
 * Drives the real activity under Robolectric through the Compose test rule, covering the creator,
 * viewer, info and share flows. A Python stub starts once per class. Before each test its printed
 * URL is assigned to the global serverHost, so link requests reach it. Helpers name a monster 阿怪
 * and poll the activity's profile until a link arrives.
 */
package com.example.branchmonsterfactorychinaandroid

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// 经 MainActivity 像用户一样走一遍；分享链接来自在空闲端口上启动的替身服务
@RunWith(AndroidJUnit4::class)
class MonsterAppTest {
    companion object {
        private lateinit var stub: Process
        private lateinit var stubUrl: String

        @BeforeClass @JvmStatic
        fun startStub() {
            // Stderr is discarded so nothing has to drain it. The stub's first stdout line must be
            // its base URL, and readLine blocks until that line appears.
            stub = ProcessBuilder("python3", "stubs/deeplink_server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            stubUrl = stub.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.destroy()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val profile get() = rule.activity.myMonster

    @Before
    fun pointAtStub() {
        // serverHost is a global that one test overrides, so it is reset before every test
        // whatever the run order.
        serverHost = stubUrl
    }

    private fun createMonster() {
        rule.onNodeWithText("名字").performTextInput("阿怪")
        rule.onNodeWithText("完成").performClick()
    }

    private fun awaitLink(): String {
        // This polls for up to 10 seconds and fails the test on timeout. An empty string means no
        // link yet.
        rule.waitUntil(10_000) { profile.shareUrl != "" }
        return profile.shareUrl
    }

    // 打开就是创建页，名字为空时不能确认
    @Test
    fun opensOnCreatorWhereBlankNameCannotBeConfirmed() {
        rule.onNodeWithText("完成").assertIsNotEnabled()
        rule.onNodeWithText("名字").performTextInput("  ")
        rule.onNodeWithText("完成").assertIsNotEnabled()
    }

    // 选择写进小怪兽（颜色换到头回到第一项），旧链接清掉，查看页以名字为标题画出它
    @Test
    fun confirmedChoicesShowOnViewer() {
        val data = ModelData()
        profile.shareUrl = "http://old.example/"
        rule.onNodeWithText("换身体").performClick()
        rule.onNodeWithText("换表情").performClick()
        // Four colors plus one click makes five steps, 0→1→2→3→0→1, so color ends at 1 like body
        // and face.
        repeat(data.color.size + 1) { rule.onNodeWithText("换颜色").performClick() }
        createMonster()
        assertEquals(listOf(1, 1, 1), listOf(profile.selectedBodyIndex, profile.selectedFaceIndex, profile.selectedColor))
        assertNotEquals("http://old.example/", profile.shareUrl)
        rule.onNodeWithText("阿怪").assertIsDisplayed()
        rule.onNodeWithText(data.face[1]).assertIsDisplayed()
    }

    // 预览用一只新的小怪兽也画得出来
    @Test
    fun previewDrawsFreshMonster() {
        // Setting content directly skips the activity's provider. The preview therefore gets the
        // default fresh profile with every index at 0, hence face[0].
        rule.runOnUiThread { rule.activity.setContent { MonsterViewerDefaultPreview() } }
        rule.onNodeWithText("分享你的小怪兽").assertIsDisplayed()
        rule.onNodeWithText(ModelData().face[0]).assertIsDisplayed()
    }

    // 取到的链接显示出来并存下，从“了解更多”回来不再请求；“再建一只”新建的小怪兽取新链接
    @Test
    fun viewerGetsOneShareLinkForEachMonster() {
        createMonster()
        val link = awaitLink()
        assertTrue(link.startsWith(stubUrl))
        rule.onNodeWithText(link).assertIsDisplayed()
        rule.onNodeWithText("了解更多").performClick()
        rule.onNodeWithText("小怪兽工厂", substring = true).assertIsDisplayed()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText(link).assertIsDisplayed()
        rule.onNodeWithText("再建一只").performClick()
        // The creator reseeds from the profile, so the name is already 阿怪 and 完成 is enabled
        // without typing.
        rule.onNodeWithText("完成").performClick()
        // This waits for a link that is neither empty nor the first one, which shows the second
        // monster got its own.
        rule.waitUntil(10_000) { profile.shareUrl !in listOf("", link) }
        rule.onNodeWithText(profile.shareUrl).assertIsDisplayed()
        // 每只小怪兽只发一次 POST（onHashReceived 以 "error" 记下链接定义）
        assertEquals(2, ShadowLog.getLogsForTag("error").size)
    }

    // 分享打开系统选择器，发送的纯文本就是链接
    @Test
    fun shareSendsLinkThroughChooser() {
        createMonster()
        val link = awaitLink()
        rule.onNodeWithText("分享你的小怪兽").performClick()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    // 服务拒绝时只记日志，链接保持为空，查看页照常显示
    @Test
    fun refusedRequestLeavesLinkEmpty() {
        // Set after pointAtStub, this sends requests to a stub path the test expects to be
        // refused.
        serverHost = stubUrl + "missing/"
        createMonster()
        // Waiting on either a link or an error log lets the test continue as soon as the request
        // settles either way.
        rule.waitUntil(10_000) { profile.shareUrl != "" || ShadowLog.getLogsForTag("error").isNotEmpty() }
        rule.onNodeWithText("阿怪").assertIsDisplayed()
        assertEquals("", profile.shareUrl)
    }
}
