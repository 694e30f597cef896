// Stand-in for a one-tap (operator) sign-in SDK: its result callback.
package cn.jiguang.verifysdk.api;

/** Receives the outcome of {@link JVerificationInterface#loginAuth}. */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
