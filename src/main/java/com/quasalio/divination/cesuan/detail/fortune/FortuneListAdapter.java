/*
 * Backs the fortune list with one flat list of ValueHolder rows whose code is the view type: 1
 * header, 2 detail, 3 no-network retry row, 4 reward, 5 recommendations. setDetailItems and
 * showNoNetwork each rebuild the list from scratch with the header first. Neither notifies the
 * RecyclerView, so callers must follow them with notifyDataSetChanged.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationDetailHolder;
import com.quasalio.divination.cesuan.detail.DivinationDetailModel;
import com.quasalio.divination.cesuan.detail.view.DivinationDetailItemLayout;
import com.quasalio.divination.cesuan.detail.view.ListHeaderHolder;
import com.quasalio.divination.cesuan.detail.view.ListHeaderView;
import com.quasalio.divination.cesuan.detail.view.RecommendHolder;
import com.quasalio.divination.cesuan.detail.view.RewardHolder;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;

import java.util.ArrayList;

public class FortuneListAdapter extends BaseAdapter {
    private View.OnClickListener footerClickListener;
    private ListHeaderView.HeaderModel header;
    private ArrayList<ValueHolder> items = new ArrayList<>();
    private int rewardCount;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the row's own code, buildViewHolder decides the layout for
        // every code the list can hold.
        return items.get(position).getCode();
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        if (position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    public void setHeader(ListHeaderView.HeaderModel header) {
        this.header = header;
        // The header row is added only to an empty list. A second call changes the field used by
        // later rebuilds, but not the row already present.
        if (items.isEmpty()) {
            items.add(header);
        }
    }

    public void setDetailItems(ArrayList<DivinationDetailModel> items) {
        this.items.clear();
        if (header != null) {
            this.items.add(header);
        }
        if (items != null) {
            for (DivinationDetailModel item : items) {
                // Setting code 2 on the caller's own model objects routes them to the detail
                // layout.
                item.setCode(2);
            }

            this.items.addAll(items);

            // Reward and recommendation rows follow only a non-empty detail list; a null or empty
            // one leaves just the header.
            if (!items.isEmpty()) {
                ValueHolder rewardHolder = new ValueHolder(4);
                this.items.add(rewardHolder);
                addRecommendItem();
            }
        }
    }

    private void addRecommendItem() {
        AppConfig config = ConfigManager.getActiveConfig();
        // The recommendation row needs an active config with a non-empty otherHot list, which the
        // row carries as its payload.
        if (config != null && !CollectionUtils.isEmpty(config.getOtherHot())) {
            ValueHolder recommendHolder = new ValueHolder(5);
            recommendHolder.payload = config.getOtherHot();
            items.add(recommendHolder);
        }
    }

    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // footerClickListener and rewardCount are read only when a holder is created, so both must
        // be set before these rows are first built. The whole no-network view, fixed at 300 dp
        // high, is the retry target.
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_network, parent, false);
            BaseViewHolder holder = new BaseViewHolder(view);
            view.setOnClickListener(footerClickListener);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(300.0F)));
            return holder;
        } else if (viewType == 1) {
            ListHeaderView view = new ListHeaderView(parent.getContext());
            return new ListHeaderHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_list_item, parent, false);
            RewardHolder holder = new RewardHolder(view);
            holder.setRewardCount(rewardCount);
            return holder;
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relational_recommend, parent, false);
            return new RecommendHolder(view);
        }

        // Code 2, and any code not handled above, gets the detail layout.
        DivinationDetailItemLayout item = new DivinationDetailItemLayout(parent.getContext());
        DivinationDetailHolder holder = new DivinationDetailHolder(item);
        item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return holder;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    /**
     * Replaces every row with the header, when one is set, followed by a single no-network row.
     */
    public void showNoNetwork() {
        items.clear();
        if (header != null) {
            items.add(header);
        }

        ValueHolder noNetworkHolder = new ValueHolder(3);
        items.add(noNetworkHolder);
    }
}
