/*
 * Feeds the home list from a HomeList, which supplies the item count, the view types and the bound
 * data. Each view type number picks a layout and a holder class. The date passed to setSelectTime
 * goes only to the calendar holder.
 */
package com.quasalio.divination.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.divination.R;
import com.quasalio.divination.home.homelist.HomeList;
import com.quasalio.divination.home.holder.BannerHolder;
import com.quasalio.divination.home.holder.CalendarHolder;
import com.quasalio.divination.home.holder.FeedListHolder;
import com.quasalio.divination.home.holder.HomeHolder;
import com.quasalio.divination.home.holder.HotListHolder;
import com.quasalio.divination.home.holder.RecommendListHolder;

/**
 * 概述：首页列表适配器
 */
public class HomeAdapter extends BaseAdapter<HomeHolder> {

    private HomeList dataSource;

    /**
     * This is the date for the next CalendarHolder created. After one is built it becomes
     * Long.MIN_VALUE, which any later calendar holder receives.
     */
    private long selectTime;

    public HomeAdapter(HomeList dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemType(position);
    }

    /**
     * This only affects a calendar holder not yet created. One already on screen is changed
     * through HomeLayout.setSelectTime instead.
     */
    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
    }

    @Override
    public void bindItem(HomeHolder holder, int position) {
        // The holder fits the item because createHolder and this call both follow the same
        // HomeList type number for this position.
        holder.bind(dataSource.getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The id equals the view type, so two rows of the same type share an id.
        return getItemViewType(position);
    }

    @Override
    public HomeHolder createHolder(ViewGroup group, int viewType) {
        View itemView;
        HomeHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        // Case 1 is the calendar row, the only holder that receives the stored date.
        switch (viewType) {
            case 2:
                itemView = inflater.inflate(R.layout.home_item_2019, group, false);
                viewHolder = new BannerHolder(itemView);
                break;
            case 1:
                //仅首次创建时使用传入的日期，之后重置
                itemView = inflater.inflate(R.layout.home_item_wnl, group, false);
                viewHolder = new CalendarHolder(itemView, selectTime);
                selectTime = Long.MIN_VALUE;
                break;
            case 3:
                itemView = inflater.inflate(R.layout.home_item_recommend, group, false);
                viewHolder = new RecommendListHolder(itemView);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.home_item_hot, group, false);
                viewHolder = new HotListHolder(itemView);
                break;
            case 6:
                itemView = inflater.inflate(R.layout.home_item_feed, group, false);
                viewHolder = new FeedListHolder(itemView);
                break;
        }
        return viewHolder;
    }
}
