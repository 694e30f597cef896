// Stand-in for a one-tap (operator) sign-in SDK: answers as a phone without the operator's one-tap service.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One-tap sign-in needs the mobile operator's service, which this build does not have. Every
 * request ends on the main thread with {@link #CODE_UNAVAILABLE}, a message in {@code content}
 * and no token.
 */
public final class JVerificationInterface {

    public static final int CODE_UNAVAILABLE = 6001;
    static final String MESSAGE_UNAVAILABLE = "一键登录不可用：本机没有运营商一键登录服务，请使用验证码登录";

    private JVerificationInterface() {
    }

    public static void loginAuth(Context context, final VerifyListener listener) {
        Log.d("JVerification", "loginAuth: " + MESSAGE_UNAVAILABLE);
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE, "");
            }
        });
    }
}
