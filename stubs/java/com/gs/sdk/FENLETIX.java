package com.gs.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.api.IShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's framework class FENLETIX; with no host framework, the game hands things
 * in itself:
 * - {@link #init(Context)} with its activity (or application) before the SDK or a plugin is used;
 *   from then on the foreground activity is tracked from the application's life cycle.
 * - {@link #onResume()}, {@link #onDestroy()} and {@link #onRequestPermissionsResult} from its
 *   activity's methods of the same names; they reach every registered ActivityCallbackAdapter.
 * - {@link #addSharePlugin(IShare)} for each share plugin it creates, and {@link #setListener} for
 *   the plugins' results.
 */
public class FENLETIX {

    private static final String TAG = "FENLETIX";

    private static final FENLETIX INSTANCE = new FENLETIX();

    private Application mApplication;
    private Activity mTopActivity;
    private GSResultListener mListener;
    private final List<ActivityCallbackAdapter> mActivityCallbacks = new ArrayList<>();
    private final List<IShare> mSharePlugins = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks mActivityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mTopActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mTopActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mTopActivity == activity) {
                mTopActivity = null;
            }
        }
    };

    private FENLETIX() {
    }

    public static FENLETIX getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the game with its activity (which becomes the top activity at once) or its
     * application. The life cycle tracking is registered once per application.
     */
    public void init(Context context) {
        if (context instanceof Activity) {
            mTopActivity = (Activity) context;
        }
        Application application = (Application) context.getApplicationContext();
        if (application != mApplication) {
            mApplication = application;
            application.registerActivityLifecycleCallbacks(mActivityTracker);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * The current foreground activity (null before init).
     */
    public Activity getContext() {
        return mTopActivity;
    }

    /**
     * Adds the callback; every registered callback receives what the game hands on.
     */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        mActivityCallbacks.add(callback);
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : mActivityCallbacks) {
            callback.onResume();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : mActivityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter callback : mActivityCallbacks) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void setListener(GSResultListener listener) {
        mListener = listener;
    }

    public void onSuccessListenerResult(int code, String method, String data) {
        deliverResult(code, method, data);
    }

    public void onFailListenerResult(int code, String method, String data) {
        deliverResult(code, method, data);
    }

    private void deliverResult(int code, String method, String data) {
        if (mListener == null) {
            Log.d(TAG, "no listener for " + method + " " + code + " " + data);
            return;
        }
        mListener.onResult(code, method, data);
    }

    public void addSharePlugin(IShare plugin) {
        mSharePlugins.add(plugin);
    }

    /**
     * Offers the share to every share plugin; each one ignores the share types it does not own.
     */
    public void share(ShareParams shareParams) {
        for (IShare plugin : mSharePlugins) {
            plugin.share(shareParams);
        }
    }
}
