/*
 * Builds the rows of the history-account drop-down from a list of HistoryAccountModel. Each row
 * shows an icon looked up by login type, the account name and a delete text. Only the delete text
 * reports back, through the ListItemChooseListener, with the row's position. Row views are
 * recycled through a ViewHolder kept in the view's tag.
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
import com.fenletix.supremesdk.model.HistoryAccountModel;

import java.util.List;
import java.util.Map;

/**
 * 切换账号页的历史账号下拉列表：类型图标、账号名和删除按钮
 */
public class HistoryExpendListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Used as given and not copied, so changes by the caller show after notifyDataSetChanged. A
     * null list counts as empty in getCount.
     */
    private final List<HistoryAccountModel> mList;
    /**
     * 登录类型 -> 图标资源名
     */
    private final Map<Integer, String> mLoginTypeAndIcon;
    /**
     * Optional; with none set, delete taps do nothing.
     */
    private ListItemChooseListener mItemDeleteListener;

    public HistoryExpendListAdapter(Context context, List<HistoryAccountModel> list, Map<Integer, String> loginTypeAndIcon) {
        mContext = context;
        mList = list;
        mLoginTypeAndIcon = loginTypeAndIcon;
    }

    public void setItemDeleteListener(ListItemChooseListener itemDeleteListener) {
        mItemDeleteListener = itemDeleteListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing, so the adapter can be built before any
        // history is loaded.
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
            // The row root is a LinearLayout: HistoryDialogView measures getView(0, null, list) as a ViewGroup.
            convertView = LayoutInflater.from(mContext).inflate(
                    ResUtils.getLayoutId(mContext, "supreme_item_history_account_layout"), parent, false);
            holder = new ViewHolder();
            holder.mTypeImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_history_type_icon"));
            holder.mAccountText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_history_account_name"));
            holder.mDeleteText = convertView.findViewById(ResUtils.getId(mContext, "supreme_item_history_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HistoryAccountModel model = mList.get(position);
        // The model's type picks a resource name from the map, which ResUtils turns into a
        // drawable. For example, a type mapped to an icon name shows that icon.
        holder.mTypeImage.setImageDrawable(ResUtils.getDrawable(mContext, mLoginTypeAndIcon.get(model.getType())));
        holder.mAccountText.setText(model.mAccountName);
        // Row taps are left to the list's OnItemClickListener; only the delete text is clickable.
        holder.mDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemDeleteListener != null) {
                    mItemDeleteListener.choosePosition(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView mTypeImage;
        TextView mAccountText;
        TextView mDeleteText;
    }
}
