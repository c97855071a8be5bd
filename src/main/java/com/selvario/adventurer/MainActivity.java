/*
 * Hosts a game page from the app's assets in a WebView and gives the page JavaScript bridges for
 * rewarded ads, privacy consent and sign-in, leaderboards, and save export and import. Each bridge
 * method posts its work to the UI thread, and every result goes back to the page through notifyJs
 * as a guarded call on a window-level callback object. Shared state ties the flows together:
 * consentGranted gates SDK start-up, ads and every board action. The compliance client's readiness
 * decides whether a board submission runs now or waits in pendingStage until the CODE_INITED state
 * flushes it. The page must call onConsent first; until then the other bridges refuse or report
 * failure.
 */
package com.selvario.adventurer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Android 宿主：WebView 加载游戏，并向页面提供广告、合规、排行榜、存档的 JS 桥接。
 * 广告：window.AndroidAd.showRewarded(flag) -> window.AdCallback.rewarded()/closed(reason)
 * 榜单：window.AndroidBoard.submit(stage) -> window.BoardCallback.onSubmit(ok, stage, code)
 *       window.AndroidBoard.list(n) -> window.BoardCallback.onList(ok, code, json)
 */
public class MainActivity extends Activity {

    /**
     * Tag for every log line in this activity, not only the ad flow.
     */
    private static final String TAG = "AdBridge";
    private static final String GAME_URL = "file:///android_asset/index.html";

    private WebView webView;
    /**
     * Set only in ensureSdk and never cleared, so the ad SDK is initialised at most once per
     * activity instance.
     */
    private boolean sdkReady = false;
    private TapAdNative adNative;
    /**
     * Reset at the start of each ad request, so rewarded() fires at most once per play and the
     * plain closed('closed') after a reward is suppressed.
     */
    private boolean rewardedThisPlay = false;
    private boolean closedThisPlay = false;    // 本次播放已回调过 skipped/video-error
    /**
     * Set only by ComplianceBridge.onConsent and not saved anywhere here, so a new activity
     * instance starts refused until the page calls onConsent again.
     */
    private boolean consentGranted = false;   // 用户明确同意隐私政策前，不启动任何 SDK
    private TapLeaderboardBridge leaderboardBridge;
    private TapComplianceClient complianceClient;
    /**
     * Written when the compliance listener reports init success or failure; readiness checks for
     * board calls go through isTapSdkReady instead.
     */
    private boolean tapSdkReady = false;       // TapTap 已就绪
    /**
     * -1 means nothing is queued. Only one stage is held, so a later submit while not ready
     * replaces an earlier one.
     */
    private int pendingStage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = new WebView(this);

        WebSettings s = webView.getSettings();
        // JavaScript must be on for the bridges and callbacks to work; DOM storage gives the page
        // localStorage.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(true);
        s.setAllowUniversalAccessFromFileURLs(true);
        // Lets page audio and video start without a user tap.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setSupportZoom(false);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // The ad bridge is injected only when AdConfig reports it is configured, so the page has
        // to check that window.AndroidAd exists before calling it.
        if (AdConfig.isConfigured()) {
            webView.addJavascriptInterface(new AdBridge(), "AndroidAd");
        }// 合规、排行榜、存档接口始终注册，不依赖广告配置
        // Must run before loadUrl, because added JavaScript interfaces only become visible to
        // pages loaded after registration.
        setupCompliance();

        webView.setBackgroundColor(Color.rgb(20, 17, 13));
        webView.loadUrl(GAME_URL);
        setContentView(webView);
    }

    // ---------------- 合规 / 登录桥接 ----------------

    /** 创建合规客户端，并注册合规、排行榜、存档接口。 */
    private void setupCompliance() {
        // The listener switches to the UI thread, so the field writes and the queued-board flush
        // run on the same thread as the bridge runnables that read them.
        complianceClient = new TapComplianceClient(this, new TapComplianceClient.ResultListener() {
            @Override
            public void onState(int code, String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // TapTap 就绪 -> 补提交排队的成绩
                        if (code == TapComplianceClient.CODE_INITED) {
                            // The init-success state marks TapTap ready, tells the board page, and
                            // then submits any stage queued while not ready; the failure state
                            // only clears the flag and passes the reason on.
                            tapSdkReady = true;
                            notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(true, "
                                    + JSONObject.quote("TapTap 已就绪") + ")");
                            flushPendingBoard();
                        } else if (code == TapComplianceClient.CODE_INIT_FAILED) {
                            tapSdkReady = false;
                            notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(false, "
                                    + JSONObject.quote(reason) + ")");
                        }
                        // 所有状态都转发给页面的合规回调
                        notifyJs("window.ComplianceCallback && window.ComplianceCallback.onState("
                                + code + ", " + JSONObject.quote(reason) + ")");
                    }
                });
            }
        });
        webView.addJavascriptInterface(new ComplianceBridge(), "AndroidCompliance");
        // Created alongside the compliance client in onCreate, so the later null checks on it only
        // guard against use outside this setup.
        leaderboardBridge = new TapLeaderboardBridge(this);
        webView.addJavascriptInterface(new BoardBridge(), "AndroidBoard");
        webView.addJavascriptInterface(new SaveBridge(), "AndroidSave");
    }

    /** 用户同意隐私政策后启动合规认证。 */
    private void startCompliance() {
        // Second consent check, so a caller other than onConsent cannot start certification before
        // the user has agreed.
        if (!consentGranted) {
            Log.w(TAG, "未同意隐私政策，忽略合规认证启动请求");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (complianceClient != null) complianceClient.start();
            }
        });
    }

    /** 检测是否安装了 TapTap 客户端（用于登录提示）。 */
    private boolean isTapTapClientInstalled() {
        try {
            // getPackageInfo throws when the package is absent, and any Throwable is treated as
            // not installed; the result only changes the wording of a tip.
            getPackageManager().getPackageInfo("com.taptap", 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Toast 提示（登录/排行各阶段反馈用）。 */
    private void showTip(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toast.makeText must run on a looper thread, so it is posted to the UI thread;
                // the onSdkState(false) call below goes through notifyJs, which posts it
                // separately.
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        // 同时经 BoardCallback 把提示转给页面；每条提示都是榜单没能打开
        notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(false, "
                + JSONObject.quote(message) + ")");
    }

    /** TapTap 业务是否就绪（由合规客户端判断）。 */
    private boolean isTapSdkReady() {
        // Readiness is asked of the compliance client on each call rather than taken from the
        // tapSdkReady field, and it is false while the client is null.
        return complianceClient != null && complianceClient.isBusinessReady();
    }

    /** TapTap 就绪后补提交排队的排行成绩。 */
    private void flushPendingBoard() {
        // Clears the queue before posting, so a repeated init state cannot submit the same stage
        // twice. Example: submit(5) while not ready sets pendingStage to 5; on CODE_INITED, s
        // becomes 5, pendingStage goes back to -1, and submitBoardScore(5) runs 800 ms later.
        if (pendingStage < 0) return;
        final int s = pendingStage;
        pendingStage = -1;
        // 延迟 800ms 再提交
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override public void run() { submitBoardScore(s); }
        }, 800);
    }

    /** 已确保登录后真正打开排行榜。 */
    private void doOpenBoard() {
        // Errors thrown by openPublicBoard are caught, logged and shown as a tip, so the UI-thread
        // runnable never crashes.
        if (leaderboardBridge == null) return;
        try {
            leaderboardBridge.openPublicBoard();
        } catch (Throwable t) {
            Log.w(TAG, "打开榜单失败：" + t.getMessage());
            showTip("打开榜单失败：" + t.getMessage());
        }
    }

    /** 真正提交一档排行。 */
    private void submitBoardScore(final int s) {
        if (leaderboardBridge == null) return;
        // 未登录时先拉起登录，登录成功后重新提交
        if (complianceClient != null && !complianceClient.hasLogin()) {
            complianceClient.ensureLogin(new Runnable() {
                @Override public void run() { submitBoardScore(s); }
            }, new TapComplianceClient.LoginFailListener() {
                @Override public void onLoginFail(int code, String reason) {
                    String detail = code == 0
                            ? "未登录 TapTap，榜单成绩没有提交"
                            : "TapTap 登录失败(" + code + ")：" + reason;
                    notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(false, "
                            + JSONObject.quote(detail) + ")");
                }
            });
            return;
        }
        // The result is posted back to the UI thread and reported with the submitted stage, so the
        // page can match replies to the stages it sent.
        leaderboardBridge.submitStage(s, new TapLeaderboardBridge.ResultListener() {
            @Override public void onResult(final boolean ok, final int code, String msg) {
                runOnUiThread(new Runnable() { @Override public void run() {
                    notifyJs("window.BoardCallback && window.BoardCallback.onSubmit("
                            + ok + ", " + s + ", " + code + ")");
                } });
            }
        });
    }

    /** 合规接口：隐私授权、SDK 初始化、重试、查询 openId、退出应用。 */
    public class ComplianceBridge {
        /** 用户同意隐私政策：记录同意并启动合规认证。 */
        @JavascriptInterface public void onConsent() {
            // The order matters: the flag is set before startCompliance, which refuses to run
            // while consentGranted is false.
            consentGranted = true;
            if (complianceClient != null) complianceClient.grantConsent();
            startCompliance();
        }
        /** 只初始化 SDK，不拉起登录；未同意隐私政策时拒绝。 */
        @JavascriptInterface public void initSdk() {
            // Unlike onConsent, this only initialises the client and does not start login.
            if (!consentGranted) {
                Log.w(TAG, "未同意隐私政策，拒绝初始化请求");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (complianceClient != null) complianceClient.initOnly();
                }
            });
        }
        /** 重试合规流程。 */
        @JavascriptInterface public void retry() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (complianceClient != null) complianceClient.retry();
                }
            });
        }
        /** 返回合规客户端已验证的 openId。 */
        @JavascriptInterface public String getOpenId() {
            // Returns an empty string when there is no client, so the page always gets a string.
            if (complianceClient == null) return "";
            return complianceClient.getVerifiedOpenId();
        }
        /** 退出应用：结束任务栈后延迟结束进程。 */
        @JavascriptInterface public void exitApp() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // finishAffinity closes this task's activities; the process is killed 300 ms
                    // later from a main-looper Handler.
                    finishAffinity();
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                        @Override public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 300);
                }
            });
        }
    }

    /** 排行榜接口：原生只负责数据和打开 TapTap 榜单。 */
    public class BoardBridge {
        /** 提交关卡成绩；未同意隐私政策时拒绝，TapTap 未就绪时排队，就绪后自动提交。 */
        @JavascriptInterface public void submit(final int stage) {
            // Checks run in order: consent, then bridge presence, then readiness; only a
            // submission that passes all three reaches submitBoardScore.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!consentGranted) {
                        notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(false, "
                                + JSONObject.quote("请先同意隐私政策再提交排行榜") + ")");
                        return;
                    }
                    if (leaderboardBridge == null) return;
                    // TapTap 未就绪：记下关卡，就绪后自动补提交
                    if (!isTapSdkReady()) {
                        // Queued rather than dropped; the page is told the stage will be submitted
                        // automatically once init finishes.
                        pendingStage = stage;
                        notifyJs("window.BoardCallback && window.BoardCallback.onSdkState(false, "
                                + JSONObject.quote("TapTap 尚未就绪，初始化完成后自动提交") + ")");
                        return;
                    }
                    submitBoardScore(stage);
                }
            });
        }

        /** 打开 TapTap 排行榜，未登录时先拉起登录。 */
        @JavascriptInterface public void open() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!consentGranted) {
                        showTip("请先同意隐私政策再打开排行榜");
                        return;
                    }
                    if (leaderboardBridge == null) {
                        showTip("排行榜还没接上，暂时打不开");
                        return;
                    }
                    if (!isTapSdkReady()) {
                        showTip("TapTap 尚未初始化完成，稍后再点");
                        return;
                    }
                    // A null client skips the login step and opens the board directly; otherwise
                    // login is requested and the board opens from the success callback.
                    if (complianceClient == null || complianceClient.hasLogin()) {
                        doOpenBoard();
                    } else {
                        // The tip says whether the TapTap client is installed, to give context for
                        // the login prompt that follows.
                        showTip("先登录 TapTap 才能看榜，正在拉起登录（TapTap 客户端" + (isTapTapClientInstalled() ? "已安装" : "未安装") + "）");
                        complianceClient.ensureLogin(new Runnable() {
                            @Override public void run() { doOpenBoard(); }
                        }, new TapComplianceClient.LoginFailListener() {
                            @Override public void onLoginFail(int code, String reason) {
                                String msg = (code == 0)
                                        ? "你取消了 TapTap 登录，再点一次榜会重新拉起"
                                        : "TapTap 登录失败(" + code + ")：" + reason;
                                showTip(msg);
                            }
                        });
                    }
                }
            });
        }

        /** 查询上一期榜单中当前玩家的名次。 */
        @JavascriptInterface public void lastSeasonRank() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!consentGranted) {
                        // Every refusal reports ok=false with rank and score set to 0, so the page
                        // always gets exactly one onLastRank reply.
                        notifyJs("window.BoardCallback && window.BoardCallback.onLastRank(false, 0, 0)");
                        return;
                    }
                    if (leaderboardBridge == null || !isTapSdkReady()) {
                        notifyJs("window.BoardCallback && window.BoardCallback.onLastRank(false, 0, 0)");
                        return;
                    }
                    // The rank listener may reply on another thread, so its result is posted back
                    // to the UI thread before it is sent to the page.
                    leaderboardBridge.loadLastPeriodRank(new TapLeaderboardBridge.RankListener() {
                        @Override public void onRank(final boolean ok, final int rank, final int score) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                                notifyJs("window.BoardCallback && window.BoardCallback.onLastRank("
                                        + ok + ", " + rank + ", " + score + ")");
                            } });
                        }
                    });
                }
            });
        }

        /** 查询当前玩家在榜单中的名次。 */
        @JavascriptInterface public void myRank() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!consentGranted) {
                        // Same failure shape as lastSeasonRank, but through onRank.
                        notifyJs("window.BoardCallback && window.BoardCallback.onRank(false, 0, 0)");
                        return;
                    }
                    if (leaderboardBridge == null || !isTapSdkReady()) {
                        notifyJs("window.BoardCallback && window.BoardCallback.onRank(false, 0, 0)");
                        return;
                    }
                    leaderboardBridge.loadMyRank(new TapLeaderboardBridge.RankListener() {
                        @Override public void onRank(final boolean ok, final int rank, final int score) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                                notifyJs("window.BoardCallback && window.BoardCallback.onRank("
                                        + ok + ", " + rank + ", " + score + ")");
                            } });
                        }
                    });
                }
            });
        }

        /** 拉取前 n 名（限制在 1~60）-> window.BoardCallback.onList(ok, code, json)。 */
        @JavascriptInterface public void list(int count) {
            // Clamped on the calling thread before posting. For example, 0 becomes 1, 100 becomes
            // 60 and 20 stays 20.
            final int n = Math.max(1, Math.min(60, count));
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!consentGranted) {
                        // Failures pass an empty JSON string, so onList always receives three
                        // arguments.
                        notifyJs("window.BoardCallback && window.BoardCallback.onList(false, 0, '')");
                        return;
                    }
                    if (leaderboardBridge == null || !isTapSdkReady()) {
                        notifyJs("window.BoardCallback && window.BoardCallback.onList(false, 0, '')");
                        return;
                    }
                    leaderboardBridge.loadPublicScores(n, new TapLeaderboardBridge.ScoreListListener() {
                        @Override public void onScores(final boolean ok, final int code, final String json) {
                            runOnUiThread(new Runnable() { @Override public void run() {
                                // A null payload is sent as an empty quoted string; quoting keeps
                                // any quotes or newlines in the JSON from breaking the script.
                                notifyJs("window.BoardCallback && window.BoardCallback.onList("
                                        + ok + ", " + code + ", " + JSONObject.quote(json == null ? "" : json) + ")");
                            } });
                        }
                    });
                }
            });
        }
    }

    /**
     * 激励视频接口：AdConfig 未配置时不注入。
     * 回调：rewarded()=领奖，closed('closed'/'load-error'/'video-error'/'skipped'/'invalid-ad'/'sdk-not-ready')=关闭或失败。
     */
    public class AdBridge {
        /**
         * JavascriptInterface methods are called on a WebView background thread, so the ad request
         * is posted to the UI thread.
         */
        @JavascriptInterface
        public void showRewarded(final String flag) {
            runOnUiThread(new Runnable() {
                @Override public void run() { requestRewardVideo(flag); }
            });
        }
    }

    /**
     * 存档接口：导出 → 公共"下载"目录；导入 → 系统文件选择器。
     * 结果经 window.SaveCallback 回传。
     */
    public class SaveBridge {
        /** 导出存档文本到公共下载目录 -> SaveCallback.onExported(ok, detail) */
        @JavascriptInterface public void export(final String fileName, final String content) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // writeToDownloads signals failure with an empty string, and both empty and
                    // null count as not ok.
                    String where = writeToDownloads(fileName, content);
                    boolean ok = (where != null && !where.isEmpty());
                    notifyJs("window.SaveCallback && window.SaveCallback.onExported("
                            + ok + ", " + JSONObject.quote(ok ? where : "导出失败，请检查存储空间") + ")");
                }
            });
        }

        /** 拉起系统文件选择器 -> SaveCallback.onImported(json, err) */
        @JavascriptInterface public void pickImport() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Opens the system document picker limited to text types; the chosen file
                    // comes back through onActivityResult under REQUEST_IMPORT_SAVE.
                    Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    pick.setType("text/*");
                    try {
                        startActivityForResult(pick, REQUEST_IMPORT_SAVE);
                    } catch (Throwable t) {
                        Log.w(TAG, "拉起文件选择器失败：" + t.getMessage());
                        notifyJs("window.SaveCallback && window.SaveCallback.onImported("
                                + JSONObject.quote("") + ", " + JSONObject.quote("打不开文件选择器") + ")");
                    }
                }
            });
        }
    }

    /** 把文本写进公共"下载"目录，返回可读路径（失败返回空串）。 */
    private String writeToDownloads(String fileName, String content) {
        try {
            // On Android 10 and later the file is created through MediaStore in Downloads and a
            // relative label is returned; older versions write straight into the public directory
            // and return the absolute path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                cv.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
                cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                // A null URI from insert means nothing was created, and this is reported as an
                // empty string.
                if (uri == null) return "";
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                    if (os == null) return "";
                    // Written as UTF-8; if content is null this throws, and the outer catch turns
                    // that into an empty string.
                    os.write(content.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
                return Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Fails only if the directory is missing and cannot be created; an existing file
                // with the same name is overwritten by FileOutputStream.
                if (!dir.exists() && !dir.mkdirs()) return "";
                File f = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    fos.write(content.getBytes(StandardCharsets.UTF_8));
                    fos.flush();
                }
                return f.getAbsolutePath();
            }
        } catch (Throwable t) {
            Log.w(TAG, "导出存档失败：" + t.getMessage());
            return "";
        }
    }

    /**
     * Links the picker launched by pickImport to the result handled in onActivityResult.
     */
    private static final int REQUEST_IMPORT_SAVE = 2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super is called first, then results for any other request code are ignored.
        if (requestCode != REQUEST_IMPORT_SAVE) return;
        String json = "", err = "";
        // Reads the whole document in 4 KB chunks as UTF-8. An empty file yields empty content and
        // an empty error; a cancelled pick yields the "no file selected" error.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream is = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096]; int n;
                while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
                json = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            } catch (Throwable t) {
                err = "读取文件失败：" + t.getMessage();
            }
        } else {
            err = "没有选中文件";
        }
        // Exactly one onImported call is made for each import result, and both arguments are
        // quoted as JS strings.
        notifyJs("window.SaveCallback && window.SaveCallback.onImported("
                + JSONObject.quote(json) + ", " + JSONObject.quote(err) + ")");
    }

    /** 同意隐私政策且已配置广告时，初始化一次广告 SDK。 */
    private void ensureSdk() {
        // Consent is checked first, so even a configured ad setup stays uninitialised until the
        // page calls onConsent.
        if (!consentGranted) {
            Log.w(TAG, "未同意隐私政策，跳过广告 SDK 初始化");
            return;
        }
        if (sdkReady || !AdConfig.isConfigured()) return;
        TapAdConfig config = new TapAdConfig.Builder()
                .withMediaId(AdConfig.MEDIA_ID)
                .withMediaName(AdConfig.MEDIA_NAME)
                .withMediaKey(AdConfig.MEDIA_KEY)
                .enableDebug(false)
                .build();
        // Uses the application context for global SDK setup; the ad loader below is bound to this
        // activity.
        TapAdSdk.init(getApplicationContext(), config);
        adNative = TapAdManager.get().createAdNative(this);
        sdkReady = true;
        Log.d(TAG, "广告 SDK 初始化完成");
    }

    /** 加载激励视频，成功后立即展示。 */
    private void requestRewardVideo(final String flag) {
        ensureSdk();
        // Covers missing consent, missing config and a null loader, so the page always gets an
        // answer to showRewarded.
        if (!sdkReady || adNative == null) {
            notifyJs("window.AdCallback && window.AdCallback.closed('sdk-not-ready')");
            return;
        }
        // Both flags are reset before each load, so state from the previous ad cannot suppress
        // this play's callbacks.
        rewardedThisPlay = false;
        closedThisPlay = false;
        // The page's flag is passed through as extra data, with null turned into an empty string.
        AdRequest request = new AdRequest.Builder()
                .withSpaceId(1075792L)
                .withRewardName(AdConfig.REWARD_NAME)
                .withRewardAmount(AdConfig.REWARD_AMOUNT)
                .withExtra1(flag == null ? "" : flag)
                .build();
        adNative.loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
            @Override public void onRewardVideoCached(TapRewardVideoAd ad) { }
            // The ad is shown as soon as it loads; the cached callback is ignored.
            @Override public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                showRewardVideo(ad);
            }
            @Override public void onError(int code, String message) {
                Log.w(TAG, "激励视频加载失败：" + code + " " + message);
                notifyJs("window.AdCallback && window.AdCallback.closed('load-error')");
            }
        });
    }

    private void showRewardVideo(TapRewardVideoAd ad) {
        // A null or invalid ad closes with 'invalid-ad', and no interaction listener is attached.
        if (ad == null || !ad.isValid()) {
            notifyJs("window.AdCallback && window.AdCallback.closed('invalid-ad')");
            return;
        }
        ad.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override public void onAdShow(TapRewardVideoAd a) { Log.d(TAG, "激励视频开始展示"); }
            @Override public void onAdClick(TapRewardVideoAd a) { }
            @Override public void onAdValidShow(TapRewardVideoAd a) { }
            @Override public void onVideoComplete(TapRewardVideoAd a) { }
            // The flag makes the later onAdClose skip its generic 'closed', so the page sees one
            // close reason.
            @Override public void onVideoError(TapRewardVideoAd a) {
                closedThisPlay = true;
                notifyJs("window.AdCallback && window.AdCallback.closed('video-error')");
            }
            @Override public void onSkippedVideo(TapRewardVideoAd a) {
                closedThisPlay = true;
                notifyJs("window.AdCallback && window.AdCallback.closed('skipped')");
            }
            // Examples: reward verified, then close sends only rewarded(); skip, then close sends
            // only closed('skipped'); close with neither sends closed('closed'). Only
            // rewardedThisPlay is cleared here; closedThisPlay is reset by the next request.
            @Override public void onAdClose(TapRewardVideoAd a) {
                // 关闭时若已领奖或已回调 skipped/video-error，这里不重复 closed；否则才算普通关闭
                if (!rewardedThisPlay && !closedThisPlay) notifyJs("window.AdCallback && window.AdCallback.closed('closed')");
                a.dispose();
                rewardedThisPlay = false;
            }
            @Override
            public void onRewardVerify(TapRewardVideoAd a, boolean rewardValid, int rewardAmount,
                                       String rewardName, int code, String message) {
                // rewarded() is sent only on the first valid verification of a play; repeated or
                // invalid verifications are ignored.
                if (rewardValid && !rewardedThisPlay) {
                    rewardedThisPlay = true;
                    notifyJs("window.AdCallback && window.AdCallback.rewarded()");
                }
            }
        });
        ad.showRewardVideoAd(this);
    }

    /** 统一回传到 WebView 的 JS 全局回调，切到主线程调 evaluateJavascript。 */
    private void notifyJs(final String js) {
        // Calls made after onDestroy has cleared the WebView are dropped without error.
        if (webView == null) return;
        runOnUiThread(new Runnable() {
            // evaluateJavascript has to run on the UI thread, and callers come from many threads.
            // The "window.X &&" guard in each script stops errors when the page has not defined
            // that callback.
            @Override public void run() { webView.evaluateJavascript(js, null); }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the WebView's page history and only leaves the activity when
        // there is none.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Clearing the field after destroy makes any notifyJs still pending a no-op instead of
            // a call on a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
