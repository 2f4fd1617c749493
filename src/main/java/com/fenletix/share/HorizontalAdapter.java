package com.fenletix.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.ShareParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享面板的分享方式按钮列表
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    private final Activity mActivity;
    private final Map<String, String> mShareTypes;
    private final List<String> mTypes;
    private final ShareParams mShareParams;

    /**
     * @param shareTypes 分享方式 -> 按钮图片名，按显示顺序
     */
    public HorizontalAdapter(Activity activity, Map<String, String> shareTypes, ShareParams shareParams) {
        mActivity = activity;
        mShareTypes = shareTypes;
        mTypes = new ArrayList<>(shareTypes.keySet());
        mShareParams = shareParams;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity)
                .inflate(ResUtils.getLayoutId(mActivity, "supreme_share_item_layout"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String shareType = mTypes.get(position);
        holder.mIcon.setImageResource(ResUtils.getDrawableId(mActivity, mShareTypes.get(shareType)));
        holder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击分享方式：记下方式和面板调用，上报，关闭面板后交给分享插件
                mShareParams.setShareType(shareType);
                mShareParams.setCallType("view");
                SupremeShareViewManager.getInstance().sendShareMagicData(1004, mShareParams, "");
                SupremeShareViewManager.getInstance().sendAction(mShareParams, "0", "分享方式点击",
                        SupremeShareViewManager.EVENT_SHARE_WINDOW_BUTTON_CLICK);
                SupremeShareViewManager.getInstance().closeView();
                FENLETIX.getInstance().share(mShareParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView mIcon;

        ViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView;
        }
    }
}
