/* Stand-in for the JVerification SDK's RequestCallback: result of init and of closing the carrier page. */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {

    void onResult(int code, T result);
}
