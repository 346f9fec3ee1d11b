/*
 * Shows the cached feed list as a vertical list, followed by one extra text row that opens a fixed
 * news page. bind takes the ArrayList of FeedItem from the payload and refreshes the inner
 * adapter. The adapter builds FeedViewHolder rows for feed positions and the text row for the one
 * position after them.
 */
package com.quasalio.divination.home.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.home.feed.FeedItem;
import com.quasalio.divination.home.feed.FeedViewHolder;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.view.GridDividerDecoration;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;

import java.util.ArrayList;

public class FeedListHolder extends HomeHolder {
    private final RecyclerView recycler;
    private ArrayList<FeedItem> feeds;

    public FeedListHolder(View itemView) {
        super(itemView);
        recycler = itemView.findViewById(R.id.recycler_home_feed);
        recycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        recycler.addItemDecoration(new GridDividerDecoration(1));
        // Field initialisers run before the rest of the constructor body, so adapter is already
        // set here.
        recycler.setAdapter(adapter);
    }

    private BaseAdapter<BaseViewHolder> adapter = new BaseAdapter<BaseViewHolder>() {
        private final int feedViewType = 1;
        private final int moreViewType = 2;

        @Override
        public int getItemCount() {
            // One more than the feed count, to make room for the trailing row. For example, 3
            // feeds give 4 rows: positions 0 to 2 are feeds and 3 is the more row. Before any bind
            // nothing shows.
            return feeds == null ? 0 : (feeds.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the feeds maps to the more row.
            return position < feeds.size() ? feedViewType : moreViewType;
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            // The more row carries no data, so its holder is never bound.
            if (position < feeds.size()) {
                holder.bind(feeds.get(position));
            }
        }

        @Override
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            if (viewType == moreViewType) {
                // The more row is built in code with full width and a 45dp height converted to
                // pixels, since no layout resource is used for it.
                TextView more = new TextView(getContext());
                more.setBackgroundResource(R.drawable.list_item_bg_selector);
                more.setGravity(Gravity.CENTER);
                more.setText("查看更多");
                more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                more.setTextColor(getContext().getResources().getColor(R.color.orange_text_color_selector));
                more.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(45)));
                holder = new BaseViewHolder(more);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceInfo.isRapidRepeat()) return;
                        // Opens a fixed news address with an empty title.
                        DivinationRouter.openLink(getContext(), "https://m.divination.example/static/news/", "");
                    }
                });
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.feed_item, parent, false);
                holder = new FeedViewHolder(view);
            }
            return holder;
        }
    };

    @Override
    public void bind(ValueHolder item) {
        // Unchecked cast: this expects the ArrayList of FeedItem that HomeList stores in its code
        // 6 row.
        this.feeds = (ArrayList<FeedItem>) item.payload;
        adapter.notifyDataSetChanged();
    }
}
