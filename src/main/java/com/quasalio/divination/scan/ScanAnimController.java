/*
 * Drives a timed scanning animation over four stage layouts and a list of text lines. start runs
 * one ValueAnimator from 0 to 1. Each forward update marks list lines done or running in
 * proportion to progress and advances the stages at 0.2, 0.4, 0.6 and 1.0. The end callback then
 * forces everything into its finished state. The root view passed to the constructor must contain
 * all four layouts and the list.
 */
package com.quasalio.divination.scan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.util.AnimationEndAdapter;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;

import java.util.ArrayList;

/**
 * 扫描动画控制器
 */

public class ScanAnimController {

    //所有的动画状态
    private ScanAnimLayout emotionLayout;
    private ScanAnimLayout treasureLayout;
    private ScanAnimLayout careerLayout;
    private ScanAnimLayout globalLayout;

    //文本列表动画
    private RecyclerView recyclerView;
    /**
     * Holds one entry per non-empty string in scan_item_array. The adapter shares this list, so
     * rows update by changing states here and then notifying the adapter.
     */
    private ArrayList<ScanItem> items = new ArrayList<>();

    //动画总控制
    private ValueAnimator animator;

    public ScanAnimController(View rootView) {

        emotionLayout = (ScanAnimLayout) rootView.findViewById(R.id.scanning_emotion);
        treasureLayout = (ScanAnimLayout) rootView.findViewById(R.id.scanning_treasure);
        careerLayout = (ScanAnimLayout) rootView.findViewById(R.id.scanning_career);
        globalLayout = (ScanAnimLayout) rootView.findViewById(R.id.scanning_global);

        //设置状态布局内容
        emotionLayout.setItem("感情", R.drawable.icon_emotion_list, Color.rgb(244, 182, 167));
        treasureLayout.setItem("财富", R.drawable.icon_caiyun_list, Color.rgb(226, 201, 164));
        careerLayout.setItem("事业", R.drawable.icon_career_list, Color.rgb(149, 176, 203));
        globalLayout.setItem("福运", R.drawable.scan_item_global, Color.rgb(175, 202, 138));

        //初始状态（0：未处理，1：运行，2：已完成）
        emotionLayout.setState(0);
        treasureLayout.setState(0);
        careerLayout.setState(0);
        globalLayout.setState(0);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_scan_anim_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        String[] titles = rootView.getResources().getStringArray(R.array.scan_item_array);
        if (!CollectionUtils.isEmpty(titles)) {
            for (String title : titles) {
                if (!TextUtils.isEmpty(title)) {
                    items.add(new ScanItem(title));
                }
            }
        }

        recyclerView.setAdapter(new ScanItemAdapter(items));
    }

    /**
     * Cancelling a running animator also calls onAnimationEnd, so stopping jumps every stage and
     * line to the finished state.
     */
    public void stop() {
        if (null != animator) {
            animator.cancel();
        }
    }

    public void start(long duration) {
        // The animator is created once and reused; a later call cancels the running pass before
        // starting again.
        if (null == animator) {
            animator = ValueAnimator.ofFloat(0, 1.f);
        } else {
            animator.cancel();
        }

        EventReporter.reportEvent("ZY_ANIM_START");

        animator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //最终状态
                careerLayout.setState(2);
                emotionLayout.setState(2);
                treasureLayout.setState(2);
                globalLayout.setState(2);

                //所有的动画已经做完
                for (ScanItem item : items) {
                    item.setState(2);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                // The cover view is a sibling of the list, found through its parent, and is made
                // neither clickable nor focusable once the scan completes.
                if (recyclerView.getParent() instanceof View) {
                    View view = ((View) recyclerView.getParent()).findViewById(R.id.view_scan_text_cover);
                    if (null != view) {
                        view.setClickable(false);
                        view.setFocusable(false);
                    }
                }
            }
        });


        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Captured when the listener is created, so lines added afterwards are not counted.
            private int itemCount = recyclerView.getAdapter().getItemCount();
            private int lastStage = -1;
            private float lastProgress;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Values at or below the highest one seen so far are skipped, which also skips the
                // first frame at 0 since lastProgress starts at 0.
                if (value <= lastProgress) {
                    //进度没有前进，忽略
                    return;
                }

                lastProgress = value;

                updateItems(value);
                updateStage(value);
            }

            private void updateItems(float value) {
                //更新文字列表
                int target = (int) (itemCount * value);
                boolean changed = false;
                for (int i = 0; i < items.size(); i++) {
                    ScanItem item = items.get(i);
                    if (i < target) {
                        //之前的都设置为完成状态
                        if (item.getState() != 2) {
                            item.setState(2);
                            changed = true;
                        }
                    } else if (i == target) {
                        //设置为正在处理状态
                        if (item.getState() != 1) {
                            item.setState(1);
                            changed = true;
                        }
                    }
                }
                // The list is refreshed and scrolled only when some line changed state.
                if (!changed) {
                    return;
                }

                recyclerView.getAdapter().notifyDataSetChanged();
                // Reads the second-to-last attached child. Once that row has left the idle state,
                // the list scrolls 48 dp so that upcoming lines come into view.
                View itemView = recyclerView.getChildAt(recyclerView.getChildCount() - 2);
                int pos = recyclerView.getChildLayoutPosition(itemView);
                //倒数第二个可见条目已开始处理时，列表向下滚动一段
                if (pos > 0 && items.get(pos).getState() != 0) {
                    recyclerView.smoothScrollBy(0, DensityUtil.dp2px(48.0F));
                }
            }

            private void updateStage(float value) {
                // lastStage starts at -1 and only grows, so each stage's transition runs once. A
                // jump across several ranges sets the earlier layouts straight to done; for
                // example, a first handled value of 0.45 marks emotion and treasure done and
                // career running.
                int target = lastStage;

                if (value < 0.2f) {
                    if (lastStage < 0) {
                        //开始感情分析
                        emotionLayout.setState(1);
                        target = 0;
                    }
                } else if (value < 0.4f) {
                    if (lastStage < 1) {
                        //开始财富分析
                        emotionLayout.setState(2);
                        treasureLayout.setState(1);
                        target = 1;
                    }
                } else if (value < 0.6f) {
                    if (lastStage < 2) {
                        //开始事业分析
                        emotionLayout.setState(2);
                        treasureLayout.setState(2);
                        careerLayout.setState(1);
                        target = 2;
                    }
                } else if (value < 1.0f) {
                    if (lastStage < 3) {
                        //开始全局分析
                        emotionLayout.setState(2);
                        treasureLayout.setState(2);
                        careerLayout.setState(2);
                        globalLayout.setState(1);
                        target = 3;
                    }
                } else {
                    if (lastStage < 4) {
                        emotionLayout.setState(2);
                        treasureLayout.setState(2);
                        careerLayout.setState(2);
                        globalLayout.setState(2);
                        target = 4;
                    }
                }

                lastStage = target;
            }
        });
        // The scan runs one second shorter than the duration passed in; for example, 5000 gives
        // 4000 ms.
        animator.setDuration(duration - 1000);
        animator.start();
    }

}
