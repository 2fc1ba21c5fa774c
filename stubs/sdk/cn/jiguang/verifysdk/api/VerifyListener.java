/* Stand-in for the JVerification SDK's VerifyListener: result of the carrier one-key login (6000 = token). */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String content, String operator);
}
