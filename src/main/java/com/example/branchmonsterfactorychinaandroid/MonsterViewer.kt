/*
 * Shows the monster chosen in the shared profile, with buttons to other routes, and gets it a
 * share link from the server. On the first composition with no cached link, a GET asks for a hash
 * id. Its callback builds a link configuration and POSTs it on the same request queue. The POST's
 * callback writes the returned link into both the screen state and the profile. The queue is
 * stopped after the POST succeeds or after either request fails.
 */
package com.example.branchmonsterfactorychinaandroid

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

@Composable
fun MonsterViewer(navController: NavController) {
    val data = ModelData()
    val myMonster = LocalMonsterProfile.current
    val context = LocalContext.current
    // Remembered so the value survives recomposition; seeded from the profile, so a link made on
    // an earlier visit skips both requests.
    val shareUrl = remember {
        mutableStateOf(myMonster.shareUrl)
    }
    //向服务端请求分享链接
    LaunchedEffect(Unit){
        if(shareUrl.value==""){
            //向创建哈希接口发GET请求
            val queue = Volley.newRequestQueue(context)
            val url = serverHost + "deeplink/?project=" + projectId + "&option=pre_create"

            val getRequest:JsonObjectRequest = object: JsonObjectRequest(
                //请求方式：GET请求
                url,
                //onResponse回调（接收请求成功之后返回的JSON对象）
                { onHashReceived(myMonster, queue, shareUrl, it)},
                //onErrorResponse回调（解析请求失败时会调用）
                {error ->
                    Log.d("error",error.toString())
                    // Stopping the queue on failure ends the chain; no POST is sent and the link
                    // text stays empty.
                    queue.stop()
                }
            ) {
                // Both requests send the same bearer header built from accessKey.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): HashMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer " + accessKey
                    return headers
                }
            }
            // Adding the request starts it; onHashReceived continues the chain from the response
            // callback.
            queue.add(getRequest)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ){
        // 标题信息
        Text(text = myMonster.selectedName,modifier = Modifier.padding(top = 16.dp, bottom = 16.dp))
        // Weights 1:3:1 split the row, so at 320dp width the buttons get 64dp each and the monster
        // 192dp, before padding.
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment=Alignment.Top
        ) {
            Button(
                onClick = { navController.navigate("info") },
                content = {Text("了解更多")},
                modifier = Modifier
                    .weight(1f)
                    .padding(start=16.dp)
            )
            // The three selections index into ModelData's lists, so each must be within its list's
            // range.
            MonsterShape(
                data.body[myMonster.selectedBodyIndex],
                data.face[myMonster.selectedFaceIndex],
                data.color[myMonster.selectedColor],
                modifier=Modifier.weight(3f)
            )
            Button(
                onClick = { navController.navigate("creator") },
                content = {Text("再建一只")},
                modifier = Modifier
                    .weight(1f)
                    .padding(end=16.dp)
            )
        }
        Spacer(
            Modifier
        )
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(bottom=64.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Empty until the POST answers; setting shareUrl.value then recomposes this text with
            // the link.
            Text(text = shareUrl.value)
            Text("分享你的小怪兽",
                style = TextStyle(
                    fontSize = 18.sp,
                    color = Color(0xFF64B5F6)
                ),
                modifier = Modifier.clickable {
                    // Sends the current link as plain text; the chooser lets the user pick the
                    // receiving app.
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, shareUrl.value)
                        type = "text/plain"
                    }
                    val shareIntent = Intent.createChooser(sendIntent, null)
                    ContextCompat.startActivity(context, shareIntent, null)
                }
            )
        }
    }
}

/**
 * Supplies a default MonsterProfile through LocalMonsterProfile, which MonsterViewer reads, so the
 * preview renders without a real profile.
 */
@Composable
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
fun MonsterViewerDefaultPreview() {
    val mockController= rememberNavController()
    val mockMonsterProfile =  MonsterProfile()
    CompositionLocalProvider(LocalMonsterProfile provides mockMonsterProfile) {
        MonsterViewer(mockController)
    }
}

/**
 * Turns the hash id from the GET into a link configuration and POSTs it. It throws if "hash_id" is
 * missing or is not a string.
 */
private fun onHashReceived(
    myMonster: MonsterProfile,
    queue: RequestQueue,
    shareUrl: MutableState<String>,
    response: JSONObject
) {
    //获取哈希地址、并构建可访问的URL字符
    val hashId: String = response.get("hash_id") as String //取出哈希地址，转为字符串

    //向创建链接接口发post请求
    val linkParams = JSONObject()
    val linkData = JSONObject()
    val redirections = JSONObject()
    val appRedirect = JSONObject()
    val defaultRedirect = JSONObject()
    val marketUrl = JSONObject()

    // The app redirect's value holds both a store address and a scheme URL ending in the hash id.
    marketUrl.put(
        "market_url",
        "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.branchmonsterfactorychinaandroid"
    )//安卓应用商店地址
    marketUrl.put("scheme_url", "http://demoapp.monster.example/$hashId")//scheme内容

    // The default redirect points at the same hash-based URL, for platforms other than iOS and
    // Android.
    defaultRedirect.put("type", "default")
    defaultRedirect.put("url", "http://demoapp.monster.example/$hashId")
    appRedirect.put("type", "default")
    appRedirect.put("value", marketUrl)
    // iOS与安卓共用同一跳转配置
    redirections.put("ios", appRedirect)
    // The same appRedirect object is put under both keys, so any change to it affects both
    // platforms.
    redirections.put("android", appRedirect)
    redirections.put("default", defaultRedirect)


    // The body, face, color and name selections travel in link_data, so the link carries the
    // monster's configuration.
    linkData.put("body", myMonster.selectedBodyIndex)
    linkData.put("face", myMonster.selectedFaceIndex)
    linkData.put("color", myMonster.selectedColor)
    linkData.put("name", myMonster.selectedName)

    linkParams.put("project", projectId)
    linkParams.put("link_data", linkData)
    linkParams.put("redirections", redirections)
    // Sending the hash id from the GET ties the new link to that id.
    linkParams.put("hash_id", hashId)
    linkParams.put("title", myMonster.selectedName)

    Log.d("error", linkParams.toString())
    val linkUrl = serverHost + "deeplink/"


    // linkParams is sent as the JSON body. On success the link is stored first, and the queue is
    // stopped after that.
    val postRequest = object : JsonObjectRequest(
        Request.Method.POST, linkUrl, linkParams,
        //onResponse回调
        //请求成功后执行
        { onLinkReceived(myMonster, shareUrl, it); queue.stop() },
        //onErrorResponse回调（解析请求失败时会调用）
        { error ->
            Log.d("error", error.toString())
            queue.stop()
        }
    ) {
        @Throws(AuthFailureError::class)
        override fun getHeaders(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Bearer " + accessKey
            return headers
        }
    }
    queue.add(postRequest)
}

/**
 * Writing the state recomposes the screen, and writing the profile caches the link so the next
 * visit finds shareUrl non-empty. A missing or non-string "link" throws instead.
 */
private fun onLinkReceived(
    myMonster: MonsterProfile,
    shareUrl: MutableState<String>,
    response: JSONObject
) {
    val link = response["link"] as String
    shareUrl.value = link
    myMonster.shareUrl = link
}
