/*
 * RecyclerView adapter for the row of alternative login icons under the login page. Each item
 * shows the drawable resource from its ThirdModel. A tap reports the item's adapter position to
 * the ListItemChooseListener.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.List;

/**
 * 登录页底部横向排列的其他登录方式入口
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ThirdModel> mList;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private ListItemChooseListener mItemChooseListener;

    public HorizontalAdapter(Context context, List<ThirdModel> list) {
        mContext = context;
        mList = list;
    }

    public void setItemChooseListener(ListItemChooseListener itemChooseListener) {
        mItemChooseListener = itemChooseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One click listener is attached per holder at creation rather than per bind. The position
        // is read at click time, so it stays correct after items move.
        View view = LayoutInflater.from(mContext).inflate(
                ResUtils.getLayoutId(mContext, "supreme_item_horizontal_layout"), parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                // getBindingAdapterPosition gives NO_POSITION while the item is being removed or
                // its position is pending, and such clicks are dropped.
                if (mItemChooseListener != null && position != RecyclerView.NO_POSITION) {
                    mItemChooseListener.choosePosition(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mIconImage.setImageResource(mList.get(position).getThirdViewResId());
    }

    @Override
    public int getItemCount() {
        // A null list shows no icons.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIconImage;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder through ResUtils by resource name, so binding only sets
            // the image.
            mIconImage = itemView.findViewById(ResUtils.getId(itemView.getContext(), "supreme_item_horizontal_image"));
        }
    }
}
