/* Stand-in for the U8 channel framework's U8InitListener: the results the framework reports to the game. */
package com.u8.sdk.platform;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {

    void onInitResult(int code, String message);

    void onLoginResult(int code, UToken ut);

    void onPayResult(int code, String msg);

    void onLogout();

    void onShareResult(int code, String msg);

    void onSwitchAccount(UToken ut);

    void onBindAccountResult(int code, String message);

    void onProductQueryResult(List<ProductQueryResult> queryResults);

    void onRealNameResult(int code, int position);
}
