/* Stand-in for the JVerification SDK's PreLoginListener: result of the carrier pre-login (7000 = ready). */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {

    void onResult(int code, String content);
}
