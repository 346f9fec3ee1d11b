/*
 * Shows a list of entries parsed from the asset shishen_property.json. The adapter is created in
 * the constructor over the items list. onCreate attaches the adapter to a RecyclerView and starts
 * loadItems on a background task. loadItems builds its models off the UI thread and posts them to
 * the UI thread, where they are appended to items and the adapter is notified.
 */
package com.quasalio.divination.bazi.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseActivity;
import com.quasalio.base.BaseAdapter;
import com.quasalio.divination.R;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiShenActivity extends BaseActivity {
    /**
     * Shared by the adapter and the loader. It is only modified on the UI thread, inside the
     * posted runnable.
     */
    private ArrayList<ShiShenModel> items;
    private BaseAdapter<ShiShenItemHolder> adapter;

    public ShiShenActivity() {
        items = new ArrayList<>();
        // The adapter is built in the constructor, so it already exists when onCreate attaches it.
        adapter = new BaseAdapter<ShiShenItemHolder>() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public ShiShenItemHolder createHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shi_shen_item, parent, false);
                return new ShiShenItemHolder(v);
            }

            @Override
            public void bindItem(ShiShenItemHolder holder, int position) {
                holder.bind(items.get(position));
            }
        };
    }

    /**
     * Expects an object whose "content" array holds objects with keys "d", "name" and "tag".
     * optString turns a missing key into an empty string, and entries that are not objects are
     * skipped. Empty text, a missing or empty array, or no usable entries all return without
     * touching the list.
     */
    private void loadItems() throws IOException, JSONException {
        InputStream in = getAssets().open("shishen_property.json");
        String content = StringUtil.readStream(in);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject object = new JSONObject(content);
        JSONArray array = object.optJSONArray("content");
        if (array == null || array.length() == 0) {
            return;
        }

        final ArrayList<ShiShenModel> models = new ArrayList<>();
        int i;
        ShiShenModel model;
        JSONObject jsonItem;
        for (i = 0; i < array.length(); i++) {
            jsonItem = array.optJSONObject(i);
            if (jsonItem == null) {
                continue;
            }

            model = new ShiShenModel();
            model.setDetail(jsonItem.optString("d"));
            model.setName(jsonItem.optString("name"));
            model.setShortText(jsonItem.optString("tag"));
            models.add(model);
        }

        if (models.isEmpty()) {
            return;
        }

        // The models are handed over in one step, so the adapter never sees a partly filled list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.addAll(models);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shi_shen_activity);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        RecyclerView recyclerView = findViewById(R.id.recycler_shiShen);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets a 15dp top gap, and the last row also gets 15dp below it. With
                // three items, position 2 receives the bottom gap.
                outRect.top = DensityUtil.dp2px(15f);
                int position = parent.getChildAdapterPosition(view);
                outRect.bottom = (position == (parent.getAdapter().getItemCount() - 1))
                        ? outRect.top : 0;
            }
        });
        recyclerView.setAdapter(adapter);
        // A missing asset, unreadable text or malformed JSON is caught here and ignored, which
        // leaves the list empty.
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("ShiShen") {
            @Override
            public void run() {
                try {
                    loadItems();
                } catch (Throwable ignored) {

                }
            }
        });
    }
}
