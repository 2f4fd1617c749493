/*
 * Lists the extra login methods in a ListView, one row per ThirdModel, with its icon and a name
 * from BaseLoginPresenter.getLoginName for the login type. A tap anywhere on the row reports its
 * position to the ListItemChooseListener. Rows are recycled with a ViewHolder stored in the view's
 * tag.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.BaseLoginPresenter;

import java.util.List;

/**
 * 更多登录方式列表：图标 + 登录方式名称
 */
public class MoreLoginListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ThirdModel> mList;
    /**
     * Optional; with none set, row taps do nothing.
     */
    private ListItemChooseListener mItemChooseListener;

    public MoreLoginListAdapter(Context context, List<ThirdModel> list) {
        mContext = context;
        mList = list;
    }

    public void setItemChooseListener(ListItemChooseListener itemChooseListener) {
        mItemChooseListener = itemChooseListener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty list.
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
                    ResUtils.getLayoutId(mContext, "supreme_item_more_login_layout"), parent, false);
            holder = new ViewHolder();
            holder.mIconImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_more_login_icon"));
            holder.mNameText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_more_login_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThirdModel model = mList.get(position);
        holder.mIconImage.setImageResource(model.getThirdViewResId());
        // The name comes from the login type's integer code, not from a text stored in the model.
        holder.mNameText.setText(BaseLoginPresenter.getLoginName(model.getLoginTypeInt()));
        // Reset on every bind so that a recycled row reports the position it now shows.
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

    private static class ViewHolder {
        ImageView mIconImage;
        TextView mNameText;
    }
}
