/*
 * Defines the selectable parts and draws one monster from a chosen shape, face and color. The
 * creator indexes the three lists independently.
 */
package com.example.branchmonsterfactorychinaandroid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 小怪兽的可选部件：身体形状、表情、颜色（浅色，黑色表情看得清）
class ModelData {
    /**
     * Each list has four entries. Indices wrap by each list's own size, so the lengths need not
     * match.
     */
    val body: List<Shape> = listOf(CircleShape, RoundedCornerShape(24.dp), CutCornerShape(32.dp), RectangleShape)
    val face = listOf("^_^", "O_O", ">_<", "-_-")
    val color = listOf(Color(0xFF81C784), Color(0xFFFFB74D), Color(0xFFBA68C8), Color(0xFF4FC3F7))
}

// 画出小怪兽：用颜色填满身体形状，表情写在上面
@Composable
fun MonsterShape(body: Shape, face: String, color: Color, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.aspectRatio(1f).padding(8.dp).background(color, body),
        contentAlignment = Alignment.Center
    ) {
        Text(face, fontSize = 32.sp, color = Color.Black)
    }
}
