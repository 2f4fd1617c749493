/*
 * Feeds the payment-method list. Each PayTypeItemModel becomes a row with an icon chosen from its
 * type code, a name, an optional recommend mark, an optional operation tip and a selected mark. A
 * tap on a row reports its position to the ListItemChooseListener. This adapter never changes the
 * model's choose flag, so the selection shown is whatever the list holds when it is redrawn.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.PayTypeItemModel;

import java.util.List;

/**
 * 支付方式列表：图标、名称、推荐标记、运营提示语和选中状态
 */
public class PayTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<PayTypeItemModel> mList;
    /**
     * Optional; row taps are ignored while it is null.
     */
    private ListItemChooseListener mItemChooseListener;

    public PayTypeAdapter(Context context, List<PayTypeItemModel> list) {
        mContext = context;
        mList = list;
    }

    public void setItemChooseListener(ListItemChooseListener itemChooseListener) {
        mItemChooseListener = itemChooseListener;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResUtils.getLayoutId(mContext, "supreme_item_pay_type_layout"), parent, false);
            holder = new ViewHolder();
            holder.mIconImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_pay_type_icon"));
            holder.mNameText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_pay_type_name"));
            holder.mRecommendText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_pay_type_recommend"));
            holder.mTipText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_pay_type_tip"));
            holder.mChooseImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_pay_type_choose"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayTypeItemModel model = mList.get(position);
        // Icon choice, traced: type "1016" gives the WeChat icon name and "1015" the Alipay one.
        // Any other code, or null, gives null.
        String iconName = getIconName(model.type);
        if (iconName != null) {
            holder.mIconImage.setImageResource(ResUtils.getDrawableId(mContext, iconName));
            holder.mIconImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so rows without an icon keep the icon's space and the names
            // stay aligned.
            holder.mIconImage.setVisibility(View.INVISIBLE);
        }
        holder.mNameText.setText(model.name);
        holder.mRecommendText.setVisibility(model.isShowRecommend ? View.VISIBLE : View.GONE);
        // A null or empty tip hides the tip view completely, so it takes no space.
        if (TextUtils.isEmpty(model.operationTip)) {
            holder.mTipText.setVisibility(View.GONE);
        } else {
            holder.mTipText.setText(model.operationTip);
            holder.mTipText.setVisibility(View.VISIBLE);
        }
        // The choose mark's background is a selector on the selected state.
        holder.mChooseImage.setSelected(model.isChoose);
        // Replaced on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemChooseListener != null) {
                    mItemChooseListener.choosePosition(position);
                }
            }
        });
        return convertView;
    }

    /**
     * 1010 微信、1011 支付宝、1015 支付宝扫码、1016 微信扫码
     */
    private String getIconName(String type) {
        if ("1010".equals(type) || "1016".equals(type)) {
            return "supreme_pay_wechat_icon";
        } else if ("1011".equals(type) || "1015".equals(type)) {
            return "supreme_pay_alipay_icon";
        }
        return null;
    }

    private static class ViewHolder {
        ImageView mIconImage;
        TextView mNameText;
        TextView mRecommendText;
        TextView mTipText;
        ImageView mChooseImage;
    }
}
