/*
 * In-memory string store that page scripts fill with set and read with get. Values last only as
 * long as this instance, and get returns null for a key never set.
 */
package com.android.mk.game.sdk.http.web;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/*
*存放相关常量配置
* 内存中存储数据根据key获取
* */
public class MKJsExtend {

    public static String jsClassName="MKJsExtend";

    private Map<String,String> valueMap=new HashMap<>();
    //设置
    @JavascriptInterface
    public void set(String key,String value){
        valueMap.put(key,value);
    }
    //获取
    @JavascriptInterface
    public String get(String key){
        return valueMap.get(key);
    }
}
