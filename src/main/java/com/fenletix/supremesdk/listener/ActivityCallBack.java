/*
 * Mirrors the host Activity's lifecycle methods and onActivityResult, so SDK code can react to
 * each stage and to returned results.
 */
package com.fenletix.supremesdk.listener;

import android.content.Intent;

/**
 * 宿主 Activity 的生命周期
 */
public interface ActivityCallBack {
    void onStart();

    void onPause();

    void onStop();

    void onResume();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
