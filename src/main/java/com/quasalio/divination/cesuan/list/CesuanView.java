/*
 * A page of test rows built from a CesuanItemList, where the item type picks the holder: 1 a
 * banner carousel, 2 a section title, 3 a single recommended item, and any other type a
 * three-column grid. Each holder binds the row's ValueHolder, except type 3, which gets the
 * payload as an AppConfig.ConfigItem. While attached to a window it listens for the local
 * "get_new_config" broadcast, then builds a new item list and refreshes the whole adapter. The
 * banner holder runs its own 3-second auto-advance on its pager and pauses it while dragged.
 */
package com.quasalio.divination.cesuan.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.home.holder.BannerHolder;
import com.quasalio.divination.home.holder.RecommendItemHolder;
import com.quasalio.divination.model.ValueHolder;

import java.util.ArrayList;

/**
 * 测算页：按配置的测算分组显示轮播、标题、单项、三项一行和宫格。收到新配置时重建列表。
 */
public class CesuanView extends RelativeLayout {
    private RecyclerView recyclerView;
    /**
     * Replaced, not modified, when a new config arrives; the adapter always reads the current
     * instance.
     */
    private CesuanItemList itemList = new CesuanItemList();

    public CesuanView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cesuan_view, this);
        recyclerView = findViewById(R.id.recycler_cesuan);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Field initialisers run before the constructor body, so this adapter already exists when the
     * constructor calls setAdapter.
     */
    private BaseAdapter<BaseViewHolder> adapter = new BaseAdapter<BaseViewHolder>() {
        @Override
        public int getItemCount() {
            return itemList.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return itemList.getItemType(position);
        }

        @Override
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Type numbers come from CesuanItemList.getItemType; 4 and 5 both fall through to the
            // grid holder below.
            if (viewType == 1) {
                return new BannerPagerHolder(inflater.inflate(R.layout.cesuan_item_banner, parent, false));
            } else if (viewType == 2) {
                return new TitleHolder(inflater.inflate(R.layout.cesuan_item_title, parent, false));
            } else if (viewType == 3) {
                return new RecommendItemHolder(inflater.inflate(R.layout.home_item_recommend_item, parent, false));
            }
            // 4 一行至多三项，5 宫格：都是三列的格子
            return new CesuanGridHolder(inflater.inflate(R.layout.cesuan_item_grid, parent, false));
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            ValueHolder item = itemList.getItem(position);
            // The recommend holder binds the config item itself, so for type 3 rows the payload
            // has to be an AppConfig.ConfigItem or the cast fails.
            if (holder instanceof RecommendItemHolder) {
                ((RecommendItemHolder) holder).bind((AppConfig.ConfigItem) item.payload);
            } else {
                holder.bind(item);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A newly built list and a full refresh; no row-level change is worked out.
            itemList = new CesuanItemList();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so a config broadcast sent while
        // the view is detached is not seen.
        App.registerLocalReceiver(receiver, new IntentFilter("get_new_config"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        App.unregisterLocalReceiver(receiver);
    }

    /**
     * Its payload is the title string.
     */
    private static class TitleHolder extends BaseViewHolder {
        TitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ValueHolder item) {
            ((TextView) getView(R.id.tv_cesuan_title)).setText((String) item.payload);
        }
    }

    /**
     * 轮播：每页是首页的 BannerHolder，按下时停止自动翻页，抬起后重新计时。
     */
    private static class BannerPagerHolder extends BaseViewHolder implements AutoScrollViewPager.ScrollController {
        private AutoScrollViewPager pager;
        private ArrayList<AppConfig.ConfigItem> banners = new ArrayList<>();
        /**
         * Moves one page on and wraps after the last, e.g. with 3 banners page 2 goes to 0. It
         * reposts itself every 3000 ms only while there is more than one banner; with one or none
         * it stops.
         */
        private Runnable nextPage = new Runnable() {
            @Override
            public void run() {
                if (banners.size() > 1) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
                    pager.postDelayed(this, 3000);
                }
            }
        };

        BannerPagerHolder(View itemView) {
            super(itemView);
            pager = (AutoScrollViewPager) getView(R.id.pager_cesuan_banner);
            pager.setScrollController(this);
            // Pages are built fresh in instantiateItem; each wraps its banner in a type-1
            // ValueHolder for BannerHolder, the same holder used on the home page.
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = LayoutInflater.from(container.getContext()).inflate(R.layout.home_item_2019, container, false);
                    ValueHolder holder = new ValueHolder(1);
                    holder.payload = banners.get(position);
                    new BannerHolder(view).bind(holder);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
        }

        @Override
        public void bind(ValueHolder item) {
            // The page adapter reads banners directly, so the list is refilled in place before
            // notifyDataSetChanged.
            banners.clear();
            banners.addAll((ArrayList) item.payload);
            pager.getAdapter().notifyDataSetChanged();
            // Restarts the timer; because onDragStateChanged removes any pending tick first,
            // rebinding never stacks a second timer.
            onDragStateChanged(false);
        }

        @Override
        public void onDragStateChanged(boolean isDrag) {
            // At most one nextPage is pending at any time: a drag cancels it, and the end of a
            // drag schedules a new one 3000 ms later.
            pager.removeCallbacks(nextPage);
            if (!isDrag) {
                pager.postDelayed(nextPage, 3000);
            }
        }
    }
}
