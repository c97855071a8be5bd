/*
 * Runs TapTap login and then the compliance (real-name and play-time) check, and reports every
 * stage to one ResultListener as an int code and a message. start() checks consent, the
 * in-progress flag and the credentials, initialises the SDK if needed, waits INIT_SETTLE_MS and
 * then requests login. A successful login passes the openId to startupCompliance, which compares
 * it with the openId and token cached in SharedPreferences, calls TapTapCompliance.startup on the
 * UI thread and arms a timeout. The compliance callback, registered once, clears running, caches
 * the account on a pass and forwards the code. ensureLogin is a separate login path that reports
 * only to its own callbacks and never touches running.
 */
package com.selvario.adventurer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapLanguage;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkBaseOptions;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;
import com.taptap.sdk.initializer.api.check.TapSdkChecker;
import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;
import java.util.Set;

/**
 * TapTap「防沉迷 + 实名认证」合规接入层。
 *
 * 为什么先登录 TapTap（而不是直接拉防沉迷）：
 *   TapTapCompliance.startup(activity, identifier) 需要一个账号标识，SDK 本身不持有任何账号。
 *   所以必须先登录 TapTap 拿到 openId，再把它喂给 startup()，防沉迷/实名弹窗才能针对这个账号起校验。
 *   时序：SDK init → TapTapLogin.loginWithScopes() 成功 → 取 openId → startup(openId) → 结果回调。
 *
 * 启动前校验凭证，未配置则跳过合规认证。
 */
public final class TapComplianceClient {

    private static final String TAG = "TapCompliance";
    /**
     * 登录 scope：只申请公开资料。
     */
    private static final String SCOPE_PUBLIC_PROFILE = "public_profile";
    /**
     * Shared by requestLogin and ensureLogin, so both login paths request the same single scope.
     */
    private static final String[] LOGIN_SCOPES = {SCOPE_PUBLIC_PROFILE};
    /** 发起 startup 后等待合规回调的最长时间，超时释放重试入口。 */
    private static final long STARTUP_TIMEOUT_MS = 15_000L;
    /**
     * TapSDK 初始化成功后再多等一拍才认作「可拉起服务类业务」。
     */
    private static final long INIT_SETTLE_MS = 1_200L;

    /**
     * 合规结果码，用于 {@link ResultListener#onState} 回传，让高层据此分发：放行进入 / 拦截在表单。
     */
    public static final int CODE_INITED       = -6;   // SDK 已就绪（实名起来前的中性态）
    /**
     * Negative codes come only from this class, and -1 is also emitted when credentials are
     * missing. Codes of 500 and above arrive from onComplianceResult unchanged, but the startup
     * timer also emits CODE_PASSED and CODE_REQUEST_FAILED itself.
     */
    public static final int CODE_STARTUP      = -7;   // 合规认证已发起（实名弹窗等用户完成后回调）
    public static final int CODE_INIT_FAILED  = -8;   // SDK 初始化/合规启动异常
    public static final int CODE_LOGIN_FAILED = -9;   // TapTap 登录失败/取消
    public static final int CODE_LOGIN_START  = -10;  // 正在拉起 TapTap 登录
    public static final int CODE_PASSED       = 500;   // 实名与防沉迷校验通过 → 放行进入
    public static final int CODE_TOKEN_INVALID  = 1000;  // 防沉迷凭证失效 → 重新登录
    public static final int CODE_TIME_LIMIT     = 1001;  // 不在可游戏时段 → 拒绝进入
    public static final int CODE_AGE_LIMITED    = 1100;  // 未满可游玩年龄
    public static final int CODE_REQUEST_FAILED = 1200;  // 认证数据请求失败 / 实名窗口无响应
    public static final int CODE_REALNAME_CLOSED = 9002; // 用户关闭了实名窗口

    /**
     * Holds one openId and token pair. It is written only when the result is CODE_PASSED and
     * cleared by startupCompliance when the cached pair no longer matches.
     */
    private static final String PREF_NAME = "adventurer_compliance";
    /**
     * 缓存的已实名账号 openId 与对应凭证：同号复登且凭证一致时直接放行；不一致则清掉重走 SDK。
     */
    private static final String PREF_VERIFIED_OPENID = "verified_openid";
    private static final String PREF_VERIFIED_TOKEN = "verified_token";
    /**
     * 命中本机已实名缓存时，等待 SDK 回调的宽限时长，到时未回调即直接放行。
     */
    private static final long VERIFIED_GRACE_MS = 3_000L;
    /**
     * Used for the login UI, runOnUiThread, the decor-view timers and the SharedPreferences reads
     * and writes.
     */
    private final Activity activity;
    /**
     * Gates start, initOnly, initSdk, ensureLogin and hasLogin. Only grantConsent sets it, and
     * nothing here clears it.
     */
    private boolean consentGranted;
    public void grantConsent() { consentGranted = true; }

    /** 是否已同意隐私政策。 */
    public boolean isConsentGranted() { return consentGranted; }
    /**
     * Set by start. Cleared by login failure, init failure, a startup exception, the compliance
     * callback, the startup timer and retry. While it is true, start only re-emits CODE_STARTUP.
     */
    private boolean running;
    /**
     * The openId of the latest startup. The compliance callback reads it to know which account to
     * cache on a pass.
     */
    private String currentIdentifier;
    /** Counts startupCompliance calls, so a timer knows whether its attempt is still the latest. */
    private int startupAttempt;
    /**
     * Set only by a timer INIT_SETTLE_MS after init success, and never reset.
     */
    private boolean businessReady;

    /**
     * emit calls this directly on whichever thread emit runs, with no thread switch.
     */
    public interface ResultListener {
        void onState(int code, String message);
    }

    /**
     * 登录阶段失败回调。
     */
    public interface LoginFailListener {
        void onLoginFail(int code, String message);
    }

    /**
     * listener may be null; emit checks for that before each call.
     */
    public TapComplianceClient(Activity activity, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private final ResultListener listener;

    public boolean isSdkInited() { return sdkInited; }
    /** SDK 已就绪满 INIT_SETTLE_MS（startup 等服务类业务可安全拉起）。供高层决定能否直接进入。 */
    public boolean isBusinessReady() { return sdkInited && businessReady; }
    /** 已同意隐私政策且本机缓存有带 openId 的 TapTap 账号。 */
    public boolean hasLogin() {
        // Without consent this returns false before touching the SDK at all.
        if (!consentGranted) return false;
        TapTapAccount cached = null;
        // Any throwable from the SDK is logged and treated as "no cached account".
        try { cached = TapTapLogin.peekCachedTapAccount(); }
        catch (Throwable e) { Log.w(TAG, "读取登录态失败：" + e.getMessage()); }
        return cached != null && isNotBlank(cached.getOpenId());
    }

    public void start() {
        if (!consentGranted) {
            Log.w(TAG, "未同意隐私政策，拒绝启动合规认证");
            return;
        }
        // A duplicate request re-sends CODE_STARTUP so the UI can show the prompt again, without
        // starting a second login.
        if (running) { Log.d(TAG, "合规认证已在进行，忽略重复请求");
            emit(CODE_STARTUP, "实名认证正在进行，请在弹出的窗口内完成认证");
            return;
        }
        if (!TapConfig.isConfigured()) {
            emit(-1, "TapSDK 凭证未配置，跳过合规认证");
            return;
        }
        // Set before init so that onInitSuccess, seeing running true, goes on to log in even when
        // an initOnly init is already pending.
        running = true;
        // Once sdkInited is true, login is requested at once, without waiting for businessReady.
        if (sdkInited) {
            requestLogin();
            return;
        }
        // An init already under way (from initOnly) logs in when it succeeds, since running is set.
        if (!initPending) initSdk(true);
    }

    /**
     * 仅初始化 SDK，不拉起登录与合规认证。已初始化则无事可做。
     */
    public void initOnly() {
        if (!consentGranted) { Log.w(TAG, "未同意隐私政策，拒绝初始化 TapSDK"); return; }
        // Returns silently, emitting nothing, if init has already succeeded or is in flight.
        if (sdkInited || initPending) return;
        if (!TapConfig.isConfigured()) { emit(-1, "TapSDK 凭证未配置，跳过初始化"); return; }
        initSdk(false);
    }

    /**
     * 失败后重置运行态再走一次完整 start()，否则残留的 running 会被「重复请求」短路挡回。
     */
    public void retry() {
        // Clearing running first makes start treat this as a fresh request rather than a
        // duplicate.
        running = false;
        start();
    }

    private boolean sdkInited;
    /** True from TapTapSdk.init until its success or failure callback. */
    private boolean initPending;
    /**
     * Ensures registerComplianceCallback runs at most once, even if init succeeds more than once.
     */
    private boolean callbackRegistered;

    /**
     * thenLogin is true only when called from start. Callers guard on sdkInited and initPending,
     * because each call adds another init callback.
     */
    private void initSdk(final boolean thenLogin) {
        if (!consentGranted) { Log.w(TAG, "未同意隐私政策，禁止 TapTapSdk.init"); return; }
        TapTapSdkOptions options = new TapTapSdkOptions(
                TapConfig.CLIENT_ID, TapConfig.CLIENT_TOKEN,
                0,
                TapConfig.GAME_VERSION,  // 发布版本号
                TapConfig.ENABLE_LOG,    // 开启日志
                TapTapLanguage.ZH_HANS,  // 语言
                0
        );
        // 等 TapSDK 真正就绪后再发起登录与合规认证。
        initPending = true;
        // Registered before TapTapSdk.init, so the callback is in place before init can report a
        // result.
        TapTapSdk.addInitCallback(new TapInitCallback() {
            @Override public void onInitSuccess() {
                initPending = false;
                sdkInited = true;
                emit(CODE_INITED, "TapSDK 初始化成功，正在登录 TapTap");
                // The compliance callback is registered here, after init succeeds and before any
                // login, so it exists before startup can fire.
                registerCallbackOnce();
                // An initOnly init logs in only when start() came while it ran; otherwise it just
                // gets the same 1200 ms settle before businessReady.
                if (!thenLogin && !running) {
                    // Example: init succeeds at t=0 with no pending start, so businessReady
                    // becomes true at t=1200 ms and nothing else happens.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() { @Override public void run() { businessReady = true; } }, INIT_SETTLE_MS);
                    return;
                }
                // onInitSuccess 触发时服务类业务未必已就绪，延迟到 businessReady 后再登录。
                activity.getWindow().getDecorView().postDelayed(new Runnable() { @Override public void run() {
                    // businessReady is set before requestLogin, so isBusinessReady is already true
                    // when the login stage begins.
                    businessReady = true;
                    requestLogin();
                }
            }, INIT_SETTLE_MS);
        }
            @Override public void onInitFail(int code, String message) {
                // Clearing initPending and running lets a later start or initOnly run a fresh
                // init; sdkInited stays false.
                initPending = false;
                running = false;
                Log.w(TAG, "TapSDK 初始化失败 " + code + " " + message);
                emit(CODE_INIT_FAILED, "TapSDK 初始化失败(" + code + ")：" + message);
            }
});

        // 合规模块的初始化参数。
        TapTapSdkBaseOptions[] baseOptions = new TapTapSdkBaseOptions[]{
            new TapTapComplianceOptions(false, true)
        };
        // The application context is passed to init, while login and startup still use the
        // activity.
        TapTapSdk.init(activity.getApplicationContext(), options, baseOptions);
    }

    /**
     * 登录 TapTap 拿账号标识，成功后再发起 startup(openId)。失败不调 startup，避免误上报。
     */
    private void requestLogin() {
        emit(CODE_LOGIN_START, "正在登录 TapTap");
        try {
            TapTapLogin.loginWithScopes(activity, LOGIN_SCOPES, new TapTapCallback<TapTapAccount>() {
                @Override public void onSuccess(TapTapAccount account) {
                    // A blank or missing openId is treated as a failure, so startup is never
                    // called without an identifier.
                    if (account != null && isNotBlank(account.getOpenId())) {
                        startupCompliance(account.getOpenId());
                        return;
                    }
                    failLogin("登录成功但没有返回账号标识");
                }
                @Override public void onCancel() {
                    failLogin("已取消 TapTap 登录");
                }
                @Override public void onFail(TapTapException e) {
                    failLogin("TapTap 登录失败：" + e.getMessage());
                }
            });
        } catch (Throwable e) {
            // Covers a synchronous throw from loginWithScopes; it is reported the same way as a
            // callback failure.
            Log.w(TAG, "拉起 TapTap 登录异常：" + e.getMessage());
            failLogin("拉起 TapTap 登录异常：" + e.getMessage());
        }
    }

    /**
     * 拉起 TapTap 登录页，拿到 openId 后执行 onReady；取消或失败交给 onFail。
     */
    public void ensureLogin(Runnable onReady, LoginFailListener onFail) {
        // Beyond this branch, onReady and onFail are called without null checks, so callers must
        // pass non-null callbacks.
        if (!consentGranted) {
            Log.w(TAG, "未同意隐私政策，拒绝拉起 TapTap 登录");
            if (onFail != null) {
                onFail.onLoginFail(CODE_LOGIN_FAILED, "请先同意隐私政策再登录");
            }
            return;
        }
        ensureLogin(onReady, onFail, 0);
    }

    /**
     * attempt counts automatic re-launches; only attempt 0 may be retried.
     */
    private void ensureLogin(final Runnable onReady, final LoginFailListener onFail, final int attempt) {
        // Each launch is posted to the UI thread, including the automatic re-launch from onCancel.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                final long startedAt = System.currentTimeMillis();
                try {
                    TapTapLogin.loginWithScopes(activity, LOGIN_SCOPES, new TapTapCallback<TapTapAccount>() {
                        @Override public void onSuccess(TapTapAccount account) {
                            if (account != null && isNotBlank(account.getOpenId())) {
                                onReady.run();
                                return;
                            }
                            onFail.onLoginFail(-1, "登录成功但没拿到账号标识");
                        }
                        @Override public void onCancel() {
                            // 登录页刚拉起就被判取消时，视为登录模块未就绪，自动补拉一次。
                            if (attempt < 1 && System.currentTimeMillis() - startedAt < 1000L) {
                                Log.w(TAG, "登录页 1 秒内被判取消，判定登录模块未热，自动补一次");
                                ensureLogin(onReady, onFail, attempt + 1);
                                return;
                            }
                            onFail.onLoginFail(0, "已在登录页点了取消");
                        }
                        @Override public void onFail(TapTapException e) {
                            // A null exception is reported as an unknown error with code -1, the
                            // same code used for the other failure paths.
                            String message = e == null ? "未知错误" : e.getMessage();
                            onFail.onLoginFail(-1, message);
                        }
                    });
                } catch (Throwable e) {
                    Log.w(TAG, "拉起 TapTap 登录异常：" + e.getMessage());
                    onFail.onLoginFail(-1, "拉起登录页异常：" + e.getMessage());
                }
            }
        });
    }

    private boolean isNotBlank(String s) {
        // Whitespace-only strings count as blank.
        return s != null && s.trim().length() > 0;
    }

    /**
     * 登录阶段失败：复位运行态并拦截进入游戏。
     */
    private void failLogin(String msg) {
        Log.d(TAG, "登录未完成，拦截进入游戏：" + msg);
        // Clearing running lets the user call start again without retry.
        running = false;
        emit(CODE_LOGIN_FAILED, "必须登录 TapTap 才能开始游戏（" + msg + "）");
    }

    /** 通过反射读取 SDK 内已注册的 InitializerService 数量，仅用于诊断；读取失败返回 -1。 */
    private int initializerServiceCount() {
        // Looks up the ServiceManager class and its methods by name through reflection. The result
        // is 0 when the instance is null or the result is not a Set, and -1 on any throwable.
        try {
            Class<?> managerClass = Class.forName("com.taptap.sdk.servicemanager.ServiceManager");
            Object manager = managerClass.getMethod("access$getINSTANCE$cp").invoke(null);
            if (manager == null) {
                return 0;
            }
            Object services = managerClass.getMethod("access$getServiceByReflect", managerClass, Class.class)
                    .invoke(null, manager, Class.forName("com.taptap.sdk.initializer.api.service.InitializerService"));
            if (services instanceof Set) {
                return ((Set<?>) services).size();
            }
            return 0;
        } catch (Throwable e) {
            Log.w(TAG, "读取 InitializerService 注册状态失败：" + e.getMessage());
            return -1;
        }
    }

    /** 拼出 SDK 当前状态的诊断摘要（凭证只报长度）。 */
    private String complianceDiagnostics() {
        // Example output: "init=ok svc=2 token=len40 remain=… age=… chk=1 kit=1". Each field is
        // read separately, so one failing read shows "err" without hiding the others.
        StringBuilder builder = new StringBuilder("init=");
        builder.append(sdkInited ? "ok" : "no");
        builder.append(" svc=").append(initializerServiceCount());
        try {
            String token = TapTapCompliance.getCurrentAccessToken();
            builder.append(" token=").append(token == null ? "null" : "len" + token.length());
        } catch (Throwable e) {
            builder.append(" token=err");
        }
        try {
            builder.append(" remain=").append(TapTapCompliance.getRemainingTime());
        } catch (Throwable e) {
            builder.append(" remain=err");
        }
        try {
            builder.append(" age=").append(TapTapCompliance.getAgeRange());
        } catch (Throwable e) {
            builder.append(" age=err");
        }
        try {
            builder.append(" chk=").append(TapSdkChecker.INSTANCE.checkInitialize(false) ? "1" : "0");
        } catch (Throwable e) {
            builder.append(" chk=err");
        }
        try {
            builder.append(" kit=").append(TapTapKit.INSTANCE.getContext() == null ? "0" : "1");
        } catch (Throwable e) {
            builder.append(" kit=err");
        }
        return builder.toString();
    }

    /**
     * A throw returns 0, which startupCompliance treats the same as "no age range", so it is never
     * counted as verified.
     */
    private int currentAgeRange() {
        try {
            return TapTapCompliance.getAgeRange();
        } catch (Throwable e) {
            return 0;
        }
    }

    private void startupCompliance(final String identifier) {
        currentIdentifier = identifier;
        // The attempt number is captured for the timer below; a later startupCompliance call bumps
        // startupAttempt, and the older timer then does nothing.
        final int attempt = ++startupAttempt;
        final String verifiedToken = currentAccessToken();
        // All five checks must hold: a positive age range, a non-null identifier equal to the
        // cached openId, and a non-empty current token equal to the cached token. Example: same
        // openId but a new token gives false.
        final boolean alreadyVerified = currentAgeRange() > 0
                && identifier != null
                && identifier.equals(readVerifiedOpenId())
                && !verifiedToken.isEmpty()
                && verifiedToken.equals(readVerifiedToken());
        // The cache is cleared only when the SDK reports a positive age range but the pair
        // differs. With an age range of 0 or less the cache is kept.
        if (!alreadyVerified && currentAgeRange() > 0) {
            Log.d(TAG, "账号或防沉迷凭证与本机缓存不一致，清除已实名缓存");
            clearVerifiedAccount();
        }
        // CODE_STARTUP goes out before startup is even posted, so the listener can show the wait
        // prompt first.
        emit(CODE_STARTUP, "已发起实名校验 | " + complianceDiagnostics());
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    TapTapCompliance.startup(activity, identifier);
                } catch (Exception e) {
                    // A failed startup releases running at once and emits CODE_INIT_FAILED; no
                    // timer is armed.
                    running = false;
                    Log.w(TAG, "启动合规认证异常：" + e.getMessage());
                    emit(CODE_INIT_FAILED, "启动实名认证失败：" + e.getMessage());
                    return;
                }
                // 合规回调迟迟不来时释放运行态：已实名缓存命中则放行，否则提示重试。
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    // If the compliance callback has already cleared running, or a later attempt
                    // has started, this timer does nothing. The delay is 3000 ms on a cache hit
                    // and 15000 ms otherwise.
                    @Override public void run() {
                        if (!running || attempt != startupAttempt) return;
                        running = false;
                        // On a cache hit with no callback within 3000 ms, the timer itself reports
                        // CODE_PASSED.
                        if (alreadyVerified) {
                            Log.d(TAG, "账号已实名，SDK 无需弹窗，直接放行");
                            emit(CODE_PASSED, "该账号已完成实名认证，无需再次实名，直接进入游戏");
                            return;
                        }
                        Log.w(TAG, "合规认证超时无回调，释放重试入口");
                        emit(CODE_REQUEST_FAILED, "实名认证窗口无响应，请点「去实名认证」重试");
                    }
                }, alreadyVerified ? VERIFIED_GRACE_MS : STARTUP_TIMEOUT_MS);
            }
        });
    }

    /**
     * Returns "" when nothing is cached or the read throws.
     */
    public String getVerifiedOpenId() { return readVerifiedOpenId(); }

    private String readVerifiedOpenId() {
        try {
            return activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_VERIFIED_OPENID, "");
        } catch (Throwable e) {
            Log.w(TAG, "读取已验证账号失败：" + e.getMessage());
            return "";
        }
    }

    private String readVerifiedToken() {
        try {
            return activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_VERIFIED_TOKEN, "");
        } catch (Throwable e) {
            Log.w(TAG, "读取已验证凭证失败：" + e.getMessage());
            return "";
        }
    }

    /**
     * Maps both null and a throw to "", so callers can call isEmpty and equals without a null
     * check.
     */
    private String currentAccessToken() {
        try {
            String token = TapTapCompliance.getCurrentAccessToken();
            return token == null ? "" : token;
        } catch (Throwable e) {
            return "";
        }
    }

    private void writeVerifiedAccount(String identifier, String token) {
        // A null or empty openId writes nothing, so the cache never holds a token without an
        // account.
        if (identifier == null || identifier.isEmpty()) return;
        try {
            // apply writes in the background, so a read right after this may still see the old
            // values.
            activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PREF_VERIFIED_OPENID, identifier)
                    .putString(PREF_VERIFIED_TOKEN, token == null ? "" : token)
                    .apply();
        } catch (Throwable e) {
            Log.w(TAG, "记录已验证账号失败：" + e.getMessage());
        }
    }

    private void clearVerifiedAccount() {
        try {
            // Both keys are removed together, so a lone cached openId or token is never left
            // behind.
            activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .remove(PREF_VERIFIED_OPENID)
                    .remove(PREF_VERIFIED_TOKEN)
                    .apply();
        } catch (Throwable e) {
            Log.w(TAG, "清除已验证缓存失败：" + e.getMessage());
        }
    }

    /** 注册一次合规回调。 */
    private void registerCallbackOnce() {
        if (callbackRegistered) return;
        callbackRegistered = true;
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override public void onComplianceResult(final int code, final Map<String, ? extends Object> extra) {
                Log.d(TAG, "合规结果 " + code + " " + extra);
                // Codes 1000, 1001 and 9002 log the TapTap account out, so the next start has to
                // log in again; 1100 and 1200 keep the session.
                if (code == CODE_TOKEN_INVALID || code == CODE_TIME_LIMIT || code == CODE_REALNAME_CLOSED) {
                    TapTapLogin.logout();
                }
                // Cleared for every code, so the pending startup timer stops at its first check.
                running = false;
                if (code == CODE_PASSED) {
                    // 实名通过：把该账号记为已验证。下次再登同一号可跳过实名弹窗。
                    writeVerifiedAccount(currentIdentifier, currentAccessToken());
                }
                emit(code, describeResult(code));
            }
        });
    }

    /** 把合规结果码译成提示文案。 */
    private static String describeResult(int code) {
        // Codes without a case, including negative ones, fall through to a generic message that
        // shows the raw number.
        switch (code) {
            case CODE_PASSED:                       // 500
                return "实名与防沉迷校验通过";
            case CODE_TOKEN_INVALID:                // 1000：防沉迷凭证失效
                return "防沉迷凭证失效，请重新登录";
            case CODE_TIME_LIMIT:                   // 1001：不在可游戏时段
                return "当前不在可游玩时段，未成年人禁玩时段不得进入游戏";
            case CODE_AGE_LIMITED:                  // 1100：未满可游玩年龄
                return "未满可游玩的法定年龄，不能进入游戏";
            case CODE_REALNAME_CLOSED:              // 9002：用户关闭了实名窗口
                return "已关闭实名认证窗口";
            case CODE_REQUEST_FAILED:               // 1200：请求合规数据失败
                return "认证数据请求失败，请检查网络";
            default:
                return "合规认证返回码 " + code;
        }
    }

    private void emit(int code, String message) {
        // With no listener, results are dropped silently; nothing is logged.
        if (listener != null) listener.onState(code, message);
    }
}
