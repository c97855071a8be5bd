/*
 * Exposes static JNI entry points that take JSON text, parse it with org.json, forward the request
 * to TapTapLeaderboard and return a small synchronous JSON acknowledgement. Asynchronous outcomes
 * travel separately through TapLeaderboardUERouter.nativeOnLeaderboardResult as JSON objects keyed
 * by "op" and "state", so the engine side must match events by op rather than by method name.
 * Every public method runs inside safeExecute, which turns a thrown Exception into
 * {"success":false,...} and, for methods given an op, also posts a failure event for that op. One
 * field remembers the leaderboard callback so that registering again replaces it.
 */
package com.taptap.sdk.leaderboard.internal.ue

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import org.json.JSONObject

/**
 * TapTap Leaderboard UE (Unreal Engine) 桥接层
 *
 * 主要设计：
 * 1. 提供 @JvmStatic 静态方法供 UE JNI 调用
 * 2. 所有参数和返回值使用 JSON 字符串
 *
 * 返回数据格式：
 * - 同步操作: {"success":true/false, "message":"错误信息"}
 * - 异步操作: 通过 TapLeaderboardUERouter.nativeOnLeaderboardResult 返回
 */
object TapLeaderboardUEBridge {

    private const val TAG = "TapLeaderboardUEBridge"

    /** 已注册的排行榜回调对象，用于 unregister 时取消 */
    private var registeredLeaderboardCallback: TapTapLeaderboardCallback? = null

    // ========== 排行榜页面 ==========

    /**
     * 打开排行榜页面
     *
     * @param activity 当前 Activity
     * @param params JSON参数 {"leaderboardId":"xxx", "leaderboardCollection":"xxx"}
     * @return JSON结果
     */
    @JvmStatic
    fun openLeaderboard(activity: Activity?, params: String): String = safeExecute("openLeaderboard") {
        // A malformed params string throws here; safeExecute was given no op for this method, so
        // the caller only sees the synchronous error and no event is posted.
        val json = JSONObject(params)
        // getString throws when a key is missing, so both keys are required here, unlike the ids
        // in openUserProfile.
        val leaderboardId = json.getString("leaderboardId")
        val collection = json.getString("leaderboardCollection")

        TapLogger.logi(TAG, "openLeaderboard: id=$leaderboardId, collection=$collection")

        // With a null activity nothing is opened, yet the method still falls through to a success
        // response.
        activity?.let {
            TapTapLeaderboard.openLeaderboard(it, leaderboardId, collection)
        }

        // Success only means the request was handed on without an exception, not that a page
        // became visible.
        createSuccessResponse()
    }

    // ========== 用户资料页面 ==========

    /**
     * 打开 TapTap 用户详情页
     *
     * @param activity 当前 Activity
     * @param params JSON参数 {"openId":"用户的openid", "unionId":"用户的unionid"}
     * @return JSON结果
     */
    @JvmStatic
    fun openUserProfile(activity: Activity?, params: String): String = safeExecute("openUserProfile") {
        val json = JSONObject(params)
        // Missing ids default to empty strings and are passed on as they are, instead of failing
        // the call.
        val openId = json.optString("openId", "")
        val unionId = json.optString("unionId", "")

        TapLogger.logi(TAG, "openUserProfile: openId=$openId, unionId=$unionId")

        activity?.let {
            TapTapLeaderboard.showTapUserProfile(it, openId, unionId)
        }

        createSuccessResponse()
    }

    // ========== 成绩提交 ==========

    /**
     * 提交自定义排行榜成绩
     *
     * @param params JSON参数
     *   scores: ScoreItem 列表的 JSON 字符串，解析失败或为空时按空列表处理
     * @return JSON结果
     */
    @JvmStatic
    fun submitScores(params: String): String = safeExecute("submitScores", op = "submitScores") {
        val json = JSONObject(params)
        val scoresJsonStr = json.getString("scores")
        // A null decode result becomes an empty list, which is still submitted and still answered
        // with success.
        val requests = TapJson.decodeFromString<List<SubmitScoresRequest.ScoreItem>>(scoresJsonStr) ?: emptyList()

        TapLogger.logi(TAG, "submitScores: count=${requests.size}")

        // The callback fires later, after this method has already returned its synchronous
        // response.
        TapTapLeaderboard.submitScores(requests, object : ITapTapLeaderboardResponseCallback<SubmitScoresResponse> {
            override fun onSuccess(data: SubmitScoresResponse) {
                TapLogger.logi(TAG, "submitScores onSuccess")
                // encodeToString may return null, so "{}" is used instead; buildResult stores data
                // as a string, so the engine receives the payload as escaped JSON text inside the
                // outer object.
                val dataJson = TapJson.encodeToString(data)
                TapLeaderboardUERouter.nativeOnLeaderboardResult(
                    buildResult("submitScores", true, dataJson ?: "{}")
                )
            }

            override fun onFailure(code: Int, message: String) {
                TapLogger.loge(TAG, "submitScores onFailure: code=$code, msg=$message")
                TapLeaderboardUERouter.nativeOnLeaderboardResult(
                    buildResult("submitScores", false, errCode = code, errMsg = message)
                )
            }
        })

        createSuccessResponse()
    }

    // ========== 排行榜成绩 ==========

    /**
     * 拉取排行榜成绩数据
     *
     * @param params JSON参数
     *   {"leaderboardId":"xxx", "leaderboardCollection":"xxx", "nextPage":"xxx", "periodToken":"xxx"}
     * @return JSON结果
     */
    @JvmStatic
    fun loadLeaderboardScores(params: String): String = safeExecute("loadLeaderboardScores", op = "loadScores") {
        // The event op is "loadScores", not the method name, so a thrown parse error and a
        // callback failure both arrive under "loadScores".
        val json = JSONObject(params)
        val leaderboardId = json.getString("leaderboardId")
        // Any exception from parsing the collection is caught by safeExecute, which also posts a
        // "loadScores" failure event.
        val collection = LeaderboardCollection.from(json.getString("leaderboardCollection"))
        // A missing key and an empty string both become null, so an empty page token can never be
        // forwarded.
        val nextPage = json.optString("nextPage", "").let { if (it.isNotEmpty()) it else null }
        val periodToken = json.optString("periodToken", "").let { if (it.isNotEmpty()) it else null }

        TapLogger.logi(TAG, "loadLeaderboardScores: id=$leaderboardId")

        TapTapLeaderboard.loadLeaderboardScores(
            leaderboardId,
            collection,
            nextPage,
            periodToken,
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    TapLogger.logi(TAG, "loadLeaderboardScores onSuccess")
                    val dataJson = TapJson.encodeToString(data)
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadScores", true, dataJson ?: "{}")
                    )
                }

                override fun onFailure(code: Int, message: String) {
                    TapLogger.loge(TAG, "loadLeaderboardScores onFailure: code=$code, msg=$message")
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadScores", false, errCode = code, errMsg = message)
                    )
                }
            })

        createSuccessResponse()
    }

    /**
     * 获取当前用户的成绩和在排行榜中的名次
     *
     * @param params JSON参数 {"leaderboardId":"xxx", "leaderboardCollection":"xxx", "periodToken":"xxx"}
     * @return JSON结果
     */
    @JvmStatic
    fun loadCurrentPlayerLeaderboardScore(params: String): String = safeExecute("loadCurrentPlayerLeaderboardScore", op = "loadCurrentPlayerScore") {
        val json = JSONObject(params)
        val leaderboardId = json.getString("leaderboardId")
        val collection = LeaderboardCollection.from(json.getString("leaderboardCollection"))
        // As in loadLeaderboardScores, a missing or empty periodToken is sent as null.
        val periodToken = json.optString("periodToken", "").let { if (it.isNotEmpty()) it else null }

        TapLogger.logi(TAG, "loadCurrentPlayerLeaderboardScore: id=$leaderboardId")

        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
            leaderboardId,
            collection,
            periodToken,
            object : ITapTapLeaderboardResponseCallback<UserScoreResponse> {
                override fun onSuccess(data: UserScoreResponse) {
                    TapLogger.logi(TAG, "loadCurrentPlayerLeaderboardScore onSuccess")
                    val dataJson = TapJson.encodeToString(data)
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadCurrentPlayerScore", true, dataJson ?: "{}")
                    )
                }

                override fun onFailure(code: Int, message: String) {
                    TapLogger.loge(TAG, "loadCurrentPlayerLeaderboardScore onFailure: code=$code, msg=$message")
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadCurrentPlayerScore", false, errCode = code, errMsg = message)
                    )
                }
            })

        createSuccessResponse()
    }

    /**
     * 加载以当前用户为中心的排行榜数据
     *
     * @param params JSON参数
     *   {"leaderboardId":"xxx", "leaderboardCollection":"xxx", "periodToken":"xxx", "maxCount":10}
     * @return JSON结果
     */
    @JvmStatic
    fun loadPlayerCenteredScores(params: String): String = safeExecute("loadPlayerCenteredScores", op = "loadPlayerCenteredScores") {
        val json = JSONObject(params)
        val leaderboardId = json.getString("leaderboardId")
        val collection = LeaderboardCollection.from(json.getString("leaderboardCollection"))
        val periodToken = json.optString("periodToken", "").let { if (it.isNotEmpty()) it else null }
        // Without the key maxCount stays null; a present value that cannot be read as an int
        // throws, and the catch posts a "loadPlayerCenteredScores" failure event.
        val maxCount = if (json.has("maxCount")) json.getInt("maxCount") else null

        TapLogger.logi(TAG, "loadPlayerCenteredScores: id=$leaderboardId, maxCount=$maxCount")

        TapTapLeaderboard.loadPlayerCenteredScores(
            leaderboardId,
            collection,
            periodToken,
            maxCount,
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    TapLogger.logi(TAG, "loadPlayerCenteredScores onSuccess")
                    val dataJson = TapJson.encodeToString(data)
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadPlayerCenteredScores", true, dataJson ?: "{}")
                    )
                }

                override fun onFailure(code: Int, message: String) {
                    TapLogger.loge(TAG, "loadPlayerCenteredScores onFailure: code=$code, msg=$message")
                    TapLeaderboardUERouter.nativeOnLeaderboardResult(
                        buildResult("loadPlayerCenteredScores", false, errCode = code, errMsg = message)
                    )
                }
            })

        createSuccessResponse()
    }

    // ========== 回调 ==========

    /**
     * 注册排行榜全局回调
     *
     * 注册后，排行榜回调的结果将通过
     * nativeOnLeaderboardResult 事件回传到 UE 层。
     *
     * 协议：操作类型 = "leaderboardCallback"
     *
     * @return JSON结果
     */
    @JvmStatic
    fun registerLeaderboardCallback(): String = safeExecute("registerLeaderboardCallback") {
        // 先注销旧的回调，避免重复注册
        registeredLeaderboardCallback?.let {
            // The old instance must be removed with the same object that was registered, which is
            // why it is kept in the field.
            TapTapLeaderboard.unregisterLeaderboardCallback(it)
        }

        val callback = object : TapTapLeaderboardCallback() {
            override fun onLeaderboardResult(code: Int, message: String) {
                TapLogger.logi(TAG, "leaderboardCallback: code=$code, message=$message")
                // Events from this callback use state "event" with code and message, not the
                // success/failure shape built by buildResult.
                val result = JSONObject().apply {
                    put("op", "leaderboardCallback")
                    put("state", "event")
                    put("code", code)
                    put("message", message)
                }.toString()
                TapLeaderboardUERouter.nativeOnLeaderboardResult(result)
            }
        }

        // The field is updated before registering, so a later unregister call passes exactly this
        // instance.
        registeredLeaderboardCallback = callback
        TapTapLeaderboard.registerLeaderboardCallback(callback)
        TapLogger.logi(TAG, "registerLeaderboardCallback: registered")
        createSuccessResponse()
    }

    /**
     * 注销排行榜回调
     *
     * @return JSON结果
     */
    @JvmStatic
    fun unregisterLeaderboardCallback(): String = safeExecute("unregisterLeaderboardCallback") {
        // When nothing is registered this does nothing and still reports success, so repeated
        // calls are harmless.
        registeredLeaderboardCallback?.let {
            TapTapLeaderboard.unregisterLeaderboardCallback(it)
            registeredLeaderboardCallback = null
        }
        TapLogger.logi(TAG, "unregisterLeaderboardCallback: done")
        createSuccessResponse()
    }

    // ========== 分享回调 ==========

    /**
     * 设置分享回调
     *
     * 注册后，分享结果将通过
     * nativeOnLeaderboardResult 事件回传到 UE 层。
     *
     * 协议：操作类型 = "shareCallback"
     * 成功：{"op":"shareCallback","state":"success","data":"/path/to/share.png"}
     * 失败：{"op":"shareCallback","state":"failure","errCode":-1,"errMessage":"xxx"}
     *
     * @return JSON结果
     */
    @JvmStatic
    fun setShareCallback(): String = safeExecute("setShareCallback") {
        // The share callback is not stored in a field, and no method here removes it; each call
        // hands a fresh object to setShareCallback.
        TapTapLeaderboard.setShareCallback(object : TapTapLeaderboardShareCallback() {
            override fun onShareSuccess(localPath: String) {
                TapLogger.logi(TAG, "shareCallback onShareSuccess: path=$localPath")
                val result = JSONObject().apply {
                    put("op", "shareCallback")
                    put("state", "success")
                    put("data", localPath)
                }.toString()
                TapLeaderboardUERouter.nativeOnLeaderboardResult(result)
            }

            override fun onShareFailed(error: Throwable) {
                TapLogger.loge(TAG, "shareCallback onShareFailed: ${error.message}")
                val result = JSONObject().apply {
                    put("op", "shareCallback")
                    put("state", "failure")
                    // The failure callback supplies only a Throwable, so the code is fixed at -1
                    // and a null message falls back to "share failed".
                    put("errCode", -1)
                    put("errMessage", error.message ?: "share failed")
                }.toString()
                TapLeaderboardUERouter.nativeOnLeaderboardResult(result)
            }
        })
        TapLogger.logi(TAG, "setShareCallback: registered")
        createSuccessResponse()
    }

    // ========== 辅助方法 ==========

    /**
     * 统一的异常安全执行包装器
     */
    private inline fun safeExecute(method: String, op: String? = null, block: () -> String): String {
        // Being inline, the block runs in the caller's frame and its last expression is the
        // returned acknowledgement.
        return try {
            block()
        } catch (e: Exception) {
            // Only Exception is caught; an Error thrown by the block propagates to the JNI caller.
            TapLogger.loge(TAG, "$method error: ${e.message}", e)
            // Example: submitScores("{}") fails at getString, posts
            // {"op":"submitScores","state":"failure","errCode":-1,"errMessage":"Error in
            // submitScores: ..."} and returns {"success":false,"message":"Error in submitScores:
            // ..."}. Methods without an op skip the event.
            op?.let {
                TapLeaderboardUERouter.nativeOnLeaderboardResult(
                    buildResult(op, false, errCode = -1, errMsg = "Error in $method: ${e.message}")
                )
            }
            // createErrorResponse builds the text through JSONObject.quote, so quotes or
            // backslashes inside the exception message still yield valid JSON.
            createErrorResponse("Error in $method: ${e.message}")
        }
    }

    /**
     * 构建异步操作结果 JSON
     */
    private fun buildResult(
        op: String,
        success: Boolean,
        data: String = "",
        errCode: Int = 0,
        errMsg: String = ""
    ): String {
        // A success object carries op, state and data; a failure carries op, state, errCode and
        // errMessage, with no data key.
        return JSONObject().apply {
            put("op", op)
            if (success) {
                put("state", "success")
                put("data", data)
            } else {
                put("state", "failure")
                put("errCode", errCode)
                put("errMessage", errMsg)
            }
        }.toString()
    }

    /** 创建成功的同步响应 */
    private fun createSuccessResponse(): String = """{"success":true}"""

    /** 创建失败的同步响应 */
    private fun createErrorResponse(message: String): String =
        """{"success":false,"message":${JSONObject.quote(message)}}"""
}
