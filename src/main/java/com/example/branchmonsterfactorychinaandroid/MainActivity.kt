/*
 * Runs a three-screen Compose flow around one shared monster profile. The activity owns a single
 * MonsterProfile and provides it through LocalMonsterProfile, so every destination reads and
 * writes the same object. The creator keeps its choices in local state and lets NextButton cycle
 * each index. Only on confirm does it copy them into the profile, clear the share link and
 * navigate to the viewer.
 */
package com.example.branchmonsterfactorychinaandroid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    // 整个应用只有这一只小怪兽
    val myMonster = MonsterProfile()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Wrapping the NavHost means every destination gets this profile rather than the fresh
            // default from staticCompositionLocalOf.
            CompositionLocalProvider(LocalMonsterProfile provides myMonster) {
                val navController = rememberNavController()
                // The app always opens on the creator, and these route strings must match the
                // navigate calls.
                NavHost(navController, startDestination = "creator") {
                    composable("creator") { MonsterCreator(navController) }
                    composable("viewer") { MonsterViewer(navController) }
                    composable("info") { MonsterInfo() }
                }
            }
        }
    }
}

// 创建页：起名，逐个换身体、表情、颜色，确认后写进小怪兽并打开查看页
@Composable
fun MonsterCreator(navController: NavController) {
    val data = ModelData()
    val myMonster = LocalMonsterProfile.current
    // Each value is seeded from the profile when this destination composes. A returning user
    // therefore starts from the confirmed choices, and edits stay local until 完成 is pressed.
    val name = remember { mutableStateOf(myMonster.selectedName) }
    val body = remember { mutableStateOf(myMonster.selectedBodyIndex) }
    val face = remember { mutableStateOf(myMonster.selectedFaceIndex) }
    val color = remember { mutableStateOf(myMonster.selectedColor) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TextField(value = name.value, onValueChange = { name.value = it }, label = { Text("名字") })
        // The stored indices go straight into ModelData's lists, and NextButton keeps each one in
        // range.
        MonsterShape(data.body[body.value], data.face[face.value], data.color[color.value], Modifier.fillMaxWidth(0.6f))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            NextButton("换身体", body, data.body.size)
            NextButton("换表情", face, data.face.size)
            NextButton("换颜色", color, data.color.size)
        }
        // All four fields are written before navigating, so the viewer sees a complete profile. A
        // blank name such as "  " keeps the button disabled.
        Button(
            onClick = {
                myMonster.selectedName = name.value
                myMonster.selectedBodyIndex = body.value
                myMonster.selectedFaceIndex = face.value
                myMonster.selectedColor = color.value
                // 新的小怪兽要有自己的分享链接
                myMonster.shareUrl = ""
                navController.navigate("viewer")
            },
            enabled = name.value.isNotBlank(),
            content = { Text("完成") }
        )
    }
}

// 换到列表里的下一项，到头后回到第一项
@Composable
private fun NextButton(label: String, index: MutableState<Int>, size: Int) {
    // With size 4, index 3 becomes (3 + 1) % 4 = 0, so size must be positive.
    Button(onClick = { index.value = (index.value + 1) % size }, content = { Text(label) })
}

// 了解更多
@Composable
fun MonsterInfo() {
    Text(
        "小怪兽工厂：给你的小怪兽起名，挑选身体、表情和颜色，再生成专属链接分享给朋友。",
        modifier = Modifier.padding(16.dp)
    )
}
