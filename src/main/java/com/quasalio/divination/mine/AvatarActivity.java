/*
 * Lets the user pick a preset avatar from two 4x3 grids, each laid over its own image, and returns
 * the choice as an "avatar" extra with RESULT_OK. setupRecycler sizes each grid and its image to
 * the screen width and records the cell size. AvatarAdapter uses that cell size to lay out its
 * item views. Tapping an item writes its column and row into a URI, which AccountMgr.loadAvatar
 * reads back to crop the same cell from the matching sprite sheet.
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalio.base.BaseActivity;
import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;

public class AvatarActivity extends BaseActivity {

    /**
     * Cell size is shared by both grids. Each setupRecycler call overwrites it, but both calls
     * derive the same values from the screen width. Item views are created at layout time, after
     * onCreate has set these values.
     */
    private int cellWidth;
    private int cellHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_portrait_activity);
        ((TitleBar) findViewById(R.id.titleBar)).setBackClickListener(backClickListener);

        // Each prefix ends in "&" so the adapter can add "col=..&row=.." directly.
        setupRecycler(R.id.recycler_head_portrait_sx, R.id.img_head_portrait_sx, "avatar://head/?type=sx&");
        setupRecycler(R.id.recycler_head_portrait_xz, R.id.img_head_portrait_xz, "avatar://head/?type=xz&");
    }

    private void setupRecycler(int recyclerId, int imgId, String prefix) {
        RecyclerView recyclerView = (RecyclerView) findViewById(recyclerId);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        AvatarAdapter adapter = new AvatarAdapter(prefix);
        recyclerView.setAdapter(adapter);

        ImageView imageView = (ImageView) findViewById(imgId);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = DensityUtil.getScreenWidth();
        // The image height follows the 816:1080 ratio, so a width of 1080 gives 816.
        params.height = params.width * 816 / 1080;
        imageView.invalidate();

        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerParams.width = DensityUtil.getScreenWidth();
        // The grid height follows the 540:720 ratio, so a width of 1080 gives 810 and cells of 270
        // by 270.
        recyclerParams.height = recyclerParams.width * 540 / 720;
        recyclerView.invalidate();
        cellWidth = recyclerParams.width / 4;
        cellHeight = recyclerParams.height / 3;

    }

    private class AvatarAdapter extends BaseAdapter {

        private String avatarPrefix;

        public AvatarAdapter(String avatarPrefix) {
            this.avatarPrefix = avatarPrefix;
        }

        @Override
        public int getItemCount() {
            // Twelve items fill the 4 columns by 3 rows that loadAvatar cuts from each sheet.
            return 12;
        }

        @Override
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void bindItem(BaseViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceInfo.isRapidRepeat()) {
                        return;
                    }
                    int col = position % 4;
                    int row = position / 4;
                    String value = avatarPrefix + "col=" + col + "&row=" + row;
                    Intent data = new Intent();
                    data.putExtra("avatar", value);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        public BaseViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = new View(parent.getContext());
            itemView.setBackgroundResource(R.drawable.head_portrait_item_bg);
            // Each item is two thirds of a cell, with a margin of one sixth on every side, so item
            // and margins exactly fill the cell. A 270 px cell gives a 180 px item with 45 px
            // margins, the same proportions loadAvatar crops.
            RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(cellWidth * 2 / 3, cellHeight * 2 / 3);
            params.setMargins(cellWidth / 6, cellHeight / 6, cellWidth / 6, cellHeight / 6);
            itemView.setLayoutParams(params);
            return new BaseViewHolder(itemView);
        }
    }

}
