/*
 * Shows a share panel over the top activity and reports each step of its use. Callers first
 * register channel configs at fixed order positions with addShareTypeConfig. showView then merges
 * them in that order into mShareTypes, inflates the panel into the activity's content view and
 * fills a horizontal list from them. isViewShow, mRootView and mParentView are the shared state
 * that closeView, the close button and the detach listener clear. Along the way sendAction posts
 * channel events, sendShareMagicData posts numbered step events, and getCallBackData builds the
 * payload passed to failure callbacks.
 */
package com.fenletix.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.gson.JsonObject;
import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SupremeShareViewManager {


    /**
     * Indexed by display position; unset positions hold null placeholders, which changeShareType
     * skips.
     */
    private List<Map<String, String>> mShareConfigs = new ArrayList<>();


    private View mParentView;
    private ViewGroup mRootView;
    private ShareParams mShareParams;
    /**
     * A LinkedHashMap keeps insertion order, so the order of the merged configs is the order
     * handed to the panel's adapter.
     */
    private Map<String, String> mShareTypes = new LinkedHashMap<>();
    /**
     * Guards showView against opening a second panel while one is attached.
     */
    private boolean isViewShow = false;
    private static final String EVENT_SHARE_WINDOW_SHOW = "event_share_window_show";//分享面板弹起
    private static final String EVENT_SHARE_WINDOW_CLOSE_CLICK = "event_share_window_close_click";//分享面板关闭按钮点击
    private static final String EVENT_SHARE_WINDOW_SHUT = "event_share_window_shut";//关闭分享面板
    public static final String EVENT_SHARE_WINDOW_BUTTON_CLICK = "event_share_window_button_click";//分享方式点击
    private static final String EVENT_SHARE_RESULT = "event_share_result";//分享结果回调
    private static final String EVENT_SHARE_API_CALL = "event_share_api_call";//SDK分享接口被调用




    private SupremeShareViewManager() {

    }


    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates the single instance exactly once.
     */
    private static class SupremeShareManagerHolder {
        private static final SupremeShareViewManager INSTANCE = new SupremeShareViewManager();
    }

    public static SupremeShareViewManager getInstance() {
        return SupremeShareManagerHolder.INSTANCE;
    }





    /**
     * Looked up on every call, so each use in showView and initView asks for whatever activity is
     * currently on top.
     */
    private Activity getActivity() {
        return GSActivityUtils.getTopActivity();
    }

    /**
     * 设置分享渠道的显示顺序
     * @param map   当前分享渠道的参数
     * @param index 设置显示的顺序，不能为负数，且同一位置只能设置一次
     */
    public synchronized void addShareTypeConfig(Map<String, String> map , int index) {

        // 1. 校验 index
        if (index < 0) {
            throw new IllegalArgumentException("排序值不能为负数");
        }
        // 2. 校验 map（防止传 null 导致后续崩溃）
        if (map == null) {
            throw new NullPointerException("配置映射表不能为空");
        }

        // 3. 校验并扩容 mShareConfigs 列表，避免 IndexOutOfBoundsException
        while (mShareConfigs.size() <= index) {
            mShareConfigs.add(null); // 填充占位，确保列表长度足够
        }

        // 4. 校验当前位置是否已被占用
        if (mShareConfigs.get(index) != null) {
            throw new IllegalStateException("排序值 " + index + " 已被占用，当前配置：" + mShareConfigs.get(index));
        }

        mShareConfigs.set(index,map);
    }


    public void showView(ShareParams shareParams){
        // Stored before the isViewShow check, so a call made while a panel is showing still
        // replaces the params that getCallBackData reads. The open panel's close button keeps the
        // params it was built with.
        mShareParams = shareParams;
        // Sent on every call, even when the panel is already open; sendAction reads the params'
        // paths, so shareParams must be non-null here.
        sendAction(mShareParams , "0","SDK分享接口被调用",EVENT_SHARE_API_CALL);
        if(isViewShow){
            return;
        }
        //处理渠道数据
        changeShareType();
        // With no channel configured, the panel is not opened and isViewShow stays false. Step
        // 1003 is reported, and a toast plus failure code 13 are posted to the main thread.
        if(mShareTypes.isEmpty()){
            //上报魔法打点分享未配置分享方式数据
            getInstance().sendShareMagicData(1003, shareParams, "");
            FENLETIX.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity() , "未配置分享方式" , Toast.LENGTH_LONG).show();
                    //未配置分享方式，回调分享失败
                    FENLETIX.getInstance().onFailListenerResult(13, "method_share", getCallBackData());
                }
            });

            return;
        }
        //拉起分享面板
        isViewShow = true;
        //改变当前Activity的全面屏沉浸式
        changeActivityFullScreen(getActivity());

        mRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mParentView = LayoutInflater.from(getActivity()).inflate(ResUtils.getLayoutId(getActivity() , "supreme_share_view_layout"), mRootView, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        //上报魔法打点分享UI加载成功数据
        getInstance().sendShareMagicData(1002 , shareParams , "");
        mRootView.addView(mParentView, layoutParams);
        // The panel can also go with its activity (finished or recreated) without the close
        // button: then too a later showView may open it again, and the views are let go.
        mParentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The identity check stops a previous panel that detaches late from clearing the
                // state of a newer panel. Detach also fires when the close button or closeView
                // removes the view, so this handler clears the fields in those cases too.
                if (view == mParentView) {
                    isViewShow = false;
                    mParentView = null;
                    mRootView = null;
                }
            }
        });
        sendAction(shareParams , "0","分享面板被拉起",EVENT_SHARE_WINDOW_SHOW);
        initView(mRootView , mParentView , shareParams);
    }
    // 工具方法
    private void changeActivityFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 21 the status bar is drawn by the window and made transparent, so the panel can
        // reach under it.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // From API 23 LIGHT_STATUS_BAR is added as well, which asks for dark status bar icons over
        // the transparent bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |      // 隐藏导航栏
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR :
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |   // 隐藏导航栏（低版本）
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // From API 28 the window is allowed to lay out into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        activity.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initView(ViewGroup rootView, View parentView , ShareParams shareParams){
        ImageView close = parentView.findViewById(ResUtils.getId(getActivity() , "supreme_share_view_close_img"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击关闭按钮
                sendAction(shareParams , "0","分享面板关闭按钮点击",EVENT_SHARE_WINDOW_CLOSE_CLICK);
                // The flag is reset before the view is removed. Closing with the button is then
                // reported as a share failure with code 1312 and step 1006.
                isViewShow = false;
                rootView.removeView(parentView);
                sendAction(shareParams , "0" , "关闭分享面板" , EVENT_SHARE_WINDOW_SHUT);
                // 分享面板被关闭，回调分享失败
                FENLETIX.getInstance().onFailListenerResult(1312, "method_share", getCallBackData());
                //点击关闭按钮
                SupremeShareViewManager.getInstance().sendShareMagicData(1006, shareParams, "");
            }
        });
        RecyclerView rv = (RecyclerView) parentView.findViewById(ResUtils.getId(getActivity() , "supreme_share_content_rv"));
        LinearLayout shareViewLl = (LinearLayout) parentView.findViewById(ResUtils.getId(getActivity() , "share_view_ll"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        HorizontalAdapter adapter = new HorizontalAdapter(getActivity(), mShareTypes,  shareParams);
        // 监听第一个 Item 的测量后宽度
        rv.post(() -> {
            // 获取第一个 Item 视图
            View itemView = rv.getChildAt(0);
            if (itemView != null) {
                // 等待面板布局完成后获取宽度
                shareViewLl.post(new Runnable() {
                    @Override
                    public void run() {
                        // 获取 Item 测量后的宽度
                        int itemWidth = itemView.getWidth();
                        // 获取分享面板的总宽度
                        int panelWidth = shareViewLl.getWidth();
                        // Spaces five gaps so that 4.5 items fit the panel: with panel 1000 px and
                        // item 180 px, (1000 − 810) / 5 = 38 px, truncated by the int cast.
                        int itemSpace = (int) ((panelWidth - itemWidth * 4.5) / 5);
                        GSLogger.d("SHARE", "itemWidth: " +  itemWidth + " , screenWidth: " + panelWidth + " , itemDecoration: " + itemSpace);
                        // 按可见 4.5 个 Item 设置间距
                        rv.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), itemSpace));
                    }
                });
            }
        });
        rv.setAdapter(adapter);
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.625 gives 7.875 + 0.5 = 8.375, truncated to
     * 8.
     */
    public int dp2px(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Merges into mShareTypes without clearing it first, so keys from earlier calls stay. A later
     * position with the same key replaces the value but keeps the key's first place in the order.
     */
    private void changeShareType(){
        //按排序合并各位置的分享渠道配置
        for (Map<String, String> config : mShareConfigs) {
            // 跳过 null 或空数据
            if (config == null || config.isEmpty()) {
                continue;
            }
            mShareTypes.putAll(config);
        }
    }




    public void sendAction(ShareParams params, String status, String message , String eventName) {
        Map<String, Object> showOperate = new HashMap<>();
        showOperate.put("$event_message", message);
        showOperate.put("$event_status", status);
        // The API-call event always reports its share type as "view"; other events take it from
        // the params.
        if(EVENT_SHARE_API_CALL.equals(eventName)){
            showOperate.put("$shareType", "view");
        }else{
            showOperate.put("$shareType", params.getShareType());
        }
        showOperate.put("$start_time", System.currentTimeMillis());
        // Content type is picked in order video, image, URL; the first non-empty path wins, and
        // with none set it is empty.
        if(!TextUtils.isEmpty(params.getVideoPath())){
            showOperate.put("$contentType" , "video");
        }else if (!TextUtils.isEmpty(params.getImagePath())) {
            showOperate.put("$contentType", "pic");
        } else if (!TextUtils.isEmpty(params.getContentUrl())) {
            showOperate.put("$contentType", "url");
        }else {
            showOperate.put("$contentType", "");
        }
        // Only the channel button click is tagged as coming from the view; every other event here
        // counts as an API call.
        if(EVENT_SHARE_WINDOW_BUTTON_CLICK.equals(eventName)){
            showOperate.put("$callType", "view");
        }else{
            showOperate.put("$callType", "api");
        }
        GSAction.getInstance().channelEvent("share", eventName,  showOperate);
    }

    /**
     * 手动关闭View
     */
    public void closeView(){
        // Calling this when no panel is attached does nothing. The removal also triggers the
        // detach listener, which clears the stored views.
        if(isViewShow && mParentView != null && mRootView != null){
            mRootView.removeView(mParentView);
            isViewShow = false;
        }
    }

    private String getCallBackData() {
        JsonObject eventData = new JsonObject();
        // With no params stored yet, the result is a JSON object with no properties. Null or empty
        // extension and share type become empty strings.
        if (mShareParams != null) {
            eventData.addProperty("extension", TextUtils.isEmpty(mShareParams.getExtension()) ? "" : mShareParams.getExtension());
            String shareType = TextUtils.isEmpty(mShareParams.getShareType()) ? "" : mShareParams.getShareType();
            eventData.addProperty("shareType", shareType);
        }
        return eventData.toString();
    }

    private Map<String, String> packShareAnalyticsData(int stepId, ShareParams shareParams, String message) {
        Map<String, String> kv = new HashMap<>();
        //步骤id
        kv.put("$step_id", String.valueOf(stepId));
        //步骤名称
        switch (stepId){
            case 1105:
                kv.put("$step_name", "GS_SHARE_API_CALL");
                break;
            case 1001:
                kv.put("$step_name", "GS_SHARE_VIEW_API_CALL");
                break;
            case 1002:
                kv.put("$step_name", "GS_SHARE_UI_LOAD_SUCCESS");
                break;
            case 1003:
                kv.put("$step_name", "GS_SHARE_UI_LOAD_FAILED");
                break;
            case 1004:
                kv.put("$step_name", "GS_SHARE_CHANNEL_CLICK");
                break;
            case 1005:
                kv.put("$step_name", "GS_SHARE_CHANNEL_API_CALL");
                break;
            case 1006:
                kv.put("$step_name", "GS_SHARE_UI_SHUT");
                break;
            case 1007:
                kv.put("$step_name", "GS_SHARE_SUCCESS");
                break;
            case 1008:
                kv.put("$step_name", "GS_SHARE_FAILED");
                break;
            default:
                break;

        }
        kv.put("$share_type", shareParams.getShareType());
        // The share fields are sent as one JSON string rather than as separate keys.
        kv.put("$share_desc", JSON.toJSONString(getCallShareData(shareParams)));
        kv.put("$call_type", shareParams.getCallType());
        kv.put("$message", message);
        return kv;
    }

    private Map<String, String> getCallShareData(ShareParams shareParams) {
        Map<String, String> map = new HashMap<>();
        map.put("contentUrl", shareParams.getContentUrl());
        map.put("title", shareParams.getTitle());
        map.put("description", shareParams.getDescription());
        map.put("linkThumb", shareParams.getLinkThumb());
        map.put("shareType", shareParams.getShareType());
        map.put("imagePath", shareParams.getImagePath());
        map.put("extension", shareParams.getExtension());
        return map;
    }

    /**
     * 上报分享打点
     * @param stepId 步骤id
     */
    public void sendShareMagicData(int stepId, ShareParams shareParams,String message) {
        // The fixed eventId and eventName are added after packing, so they sit beside the step
        // keys in the same map under the "event_from_third" event.
        Map<String, String> kv = packShareAnalyticsData(stepId, shareParams, message);//分享的打点
        //避免名称相同冲突
        kv.put("eventId", "119");
        kv.put("eventName", "share");
        GSAnalytics.getInstance().event("event_from_third", kv);
    }
}
