/*
 * Holds the global link-service settings and the mutable monster record, which screens share
 * through a composition local whose default is a fresh, empty profile.
 */
package com.example.branchmonsterfactorychinaandroid

import androidx.compose.runtime.staticCompositionLocalOf

// 深度链接服务：地址（以 "/" 结尾）、项目 id 与访问密钥
// serverHost 是设置：默认指向本机的替身服务 stubs/deeplink_server.py，可改指别处
var serverHost = "http://localhost:8000/"
const val projectId = "monster-factory"
const val accessKey = "monster-factory-access-key"

// 用户的小怪兽：名字，身体、表情、颜色在 ModelData 各列表里的下标，以及已取得的分享链接（没有时为 ""）
class MonsterProfile {
    var selectedName = ""
    var selectedBodyIndex = 0
    var selectedFaceIndex = 0
    var selectedColor = 0
    var shareUrl = ""
}

// 把同一只小怪兽交给每个页面
val LocalMonsterProfile = staticCompositionLocalOf { MonsterProfile() }
