/*
 * Common base for the SDK screens. onCreate registers each instance with the MKActivityManager app
 * manager and onDestroy removes it, so that manager holds the screens that are alive. onResume
 * calls show(), which makes the content's first child visible again if hide() made it invisible.
 * Subclasses that set orientation do so before calling super.onResume. A back press runs close(),
 * which finishes the screen, and then the default back handling.
 */
package com.android.mk.game.sdk.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.mk.game.sdk.util.MKActivityManager;

/**
 * @type class
 * @description 基类Activity，SDK中的Activity继承该类，并在创建和销毁时登记到MKActivityManager
 */
public class MKBaseActivity extends AppCompatActivity {

    /**
     * 日志Tag名称
     */
    protected static String TAG = "MKSDK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MKActivityManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MKActivityManager.getAppManager().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    /**
     * @return void
     * @type method
     * @description 关闭Activity
     */
    protected void close() {
        finish();
    }

    /**
     * @return void
     * @type method
     * @description 隐藏Activity窗体
     */
    protected void hide() {
        // Needs setContentView to have run, because it reads the first child of the content frame.
        // Only a VISIBLE root is hidden; a GONE root is left as it is.
        int visibleValue = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility();
        if (visibleValue == View.VISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return void
     * @type method
     * @description 显示Activity相应界面
     */
    protected void show() {
        // Only INVISIBLE is restored, so a root set to GONE stays hidden after resume.
        if (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility() == View.INVISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.VISIBLE);
        }
    }
}
