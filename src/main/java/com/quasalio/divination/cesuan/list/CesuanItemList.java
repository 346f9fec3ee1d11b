/*
 * Flattens the active app config's cesuan pages into one list of ValueHolders whose codes act as
 * view types: 2 for a group title, 1 for a banner, 3 for a single row item, 4 for a row of up to
 * three items and 5 for a grid. The first ConfigItem of each page group is a header. Its extra URI
 * carries the group type, and its title becomes the title entry; the remaining items are the
 * cells. The list is built once in the constructor and then read by position.
 */
package com.quasalio.divination.cesuan.list;

import android.net.Uri;
import android.text.TextUtils;

import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.StringUtil;

import java.util.ArrayList;

public class CesuanItemList {
    private ArrayList<ValueHolder> items = new ArrayList<>();

    public CesuanItemList() {
        buildItems();
    }

    private void buildItems() {
        AppConfig appConfig = ConfigManager.getActiveConfig();
        if (appConfig == null) {
            return;//没有配置，不显示
        }

        if (CollectionUtils.isEmpty(appConfig.getCsPages())) {
            return;//没有测算配置，不显示
        }
        for (ArrayList<AppConfig.ConfigItem> configItems : appConfig.getCsPages()) {
            // A group needs the header plus at least one cell.
            if (configItems == null || configItems.size() < 2)
                continue;//配置过少，不处理
            //首项携带分组标题和分组类型
            AppConfig.ConfigItem configItem = configItems.get(0);
            if (TextUtils.isEmpty(configItem.getExtra()))
                continue;
            Uri uri = Uri.parse(configItem.getExtra());
            String type = uri.getQueryParameter("type");
            if (TextUtils.isEmpty(type))
                continue;//未指定类型，则不处理
            if (!TextUtils.isEmpty(configItem.getTitle())) {
                //标题
                ValueHolder title = new ValueHolder(2);
                title.payload = configItem.getTitle();
                items.add(title);
            }
            ArrayList<AppConfig.ConfigItem> cells = new ArrayList<>();
            // Copying into a new list gives the payload its own list, separate from the config's.
            cells.addAll(configItems.subList(1, configItems.size()));
            ValueHolder holder = null;
            if (StringUtil.isEqualIgnoreCase(type, "banner")) {
                holder = new ValueHolder(1);

            } else if (StringUtil.isEqualIgnoreCase(type, "row")) {
                ArrayList<AppConfig.ConfigItem> hots = null;
                // Single cells are added at once while multi cells wait in hots, so order can
                // change. Subtypes multi, multi, single, multi, multi give a single entry, then a
                // row of three multis, then a row with the last multi. Cells with other subtypes
                // are skipped.
                for (AppConfig.ConfigItem item : cells) {
                    if (item == null || TextUtils.isEmpty(item.getExtra()))
                        continue;
                    Uri itemUri = Uri.parse(item.getExtra());
                    String subType = itemUri.getQueryParameter("subType");
                    if (StringUtil.isEqualIgnoreCase(subType, "single")) {
                        ValueHolder valueHolder = new ValueHolder(3);
                        valueHolder.payload = item;
                        items.add(valueHolder);

                    } else if (StringUtil.isEqualIgnoreCase(subType, "multi")) {
                        if (hots == null) {
                            hots = new ArrayList<>();
                        }
                        hots.add(item);

                    }
                    //每满三个合为一行
                    if (hots != null && hots.size() == 3) {
                        ValueHolder rowHolder = new ValueHolder(4);
                        rowHolder.payload = hots;
                        items.add(rowHolder);
                        hots = null;
                    }
                }
                if (!CollectionUtils.isEmpty(hots)) {
                    holder = new ValueHolder(4);
                    holder.payload = hots;
                    items.add(holder);
                }
                // The row branch adds its own entries, so it skips the shared payload step below.
                continue;
            } else if (StringUtil.isEqualIgnoreCase(type, "grid")) {
                holder = new ValueHolder(5);
            } else {
                continue;
            }
            holder.payload = cells;
            items.add(holder);

        }
    }

    public int getCount() {
        return items.size();
    }

    public ValueHolder getItem(int position) {
        return items.get(position);
    }

    public int getItemType(int position) {
        return items.get(position).getCode();
    }
}
