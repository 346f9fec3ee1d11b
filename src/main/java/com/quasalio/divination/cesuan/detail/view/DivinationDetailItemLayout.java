/*
 * A row view for the divination detail screen: it inflates one item layout into itself, caches the
 * child views once, and fills them from a DivinationDetailModel in setModel. Callers may first
 * adjust the row through setExtraPadding, highlightDesc and setMainTextClickListener. setModel
 * sets only texts, images and visibilities, so it undoes none of those adjustments. A null model
 * hides the whole row. Otherwise each model field drives one child: the two texts, the icon
 * background, a trigram or an icon, the extra line, the underline and the left block.
 */
package com.quasalio.divination.cesuan.detail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationDetailModel;
import com.quasalio.divination.view.TrigramSingleView;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DensityUtil;

/**
 * 排盘界面，显示卦盘的按部分拆开显示的view
 */
public class DivinationDetailItemLayout extends LinearLayout {
    /**
     * Every view field is looked up once in initView and reused by all later calls, so the
     * inflated layout must contain each of these ids.
     */
    private TextView titleView;
    private TrigramSingleView trigramView;
    private TextView extraView;
    private TextView descView;
    private View leftLayout;
    private ImageView iconView;
    private View iconLayout;
    private View underLineView;
    private View clickableLayout;

    private Context context;
    private DivinationDetailModel model;

    public DivinationDetailItemLayout(Context context) {
        super(context);
        initView(context);
    }

    public DivinationDetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DivinationDetailItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. Inflating with this as the root attaches the layout's
     * views directly under this LinearLayout, which is why findViewById on this finds them.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.fortune_heluo_item, this);
        titleView = (TextView) findViewById(R.id.tv_fortune_heluo_item_title);
        trigramView = (TrigramSingleView) findViewById(R.id.trigram_single_view);
        extraView = (TextView) findViewById(R.id.tv_fortune_heluo_item_e);
        descView = (TextView) findViewById(R.id.tv_fortune_heluo_item_desc);
        iconView = (ImageView) findViewById(R.id.img_fortune_heluo_item_icon);
        iconLayout = findViewById(R.id.layout_fortune_heluo_item_icon);
        clickableLayout = findViewById(R.id.layout_fortune_item_clickable);
        underLineView = findViewById(R.id.view_fortune_heluo_item_under_line);
        leftLayout = findViewById(R.id.layout_fortune_item_left);
    }

    /**
     * 增加上下内边距
     */
    public void setExtraPadding() {
        // Only top and bottom change, to 15dp each converted to pixels; left and right keep
        // whatever padding the extra view already has.
        extraView.setPadding(extraView.getPaddingLeft(),
                DensityUtil.dp2px(15),
                extraView.getPaddingRight(),
                DensityUtil.dp2px(15));
    }

    /**
     * The bold orange style lasts for the life of the view, since setModel sets only the text of
     * the description.
     */
    public void highlightDesc() {
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setTextColor(getResources().getColor(R.color.text_orange));
    }

    /**
     * The listener goes on the inner clickable block, not on the row itself.
     */
    public void setMainTextClickListener(OnClickListener listener) {
        clickableLayout.setOnClickListener(listener);
    }

    public void setModel(DivinationDetailModel model) {
        this.model = model;

        // A null model hides the whole item, and no other field is updated; a model shows it again.
        if (model == null) {
            setVisibility(GONE);
            AppLogger.debug("GONE when subModel is null");
            return;
        } else {
            setVisibility(VISIBLE);
            // The date text fills the title view and the subtitle fills the description view.
            titleView.setText(model.getDateText());
            descView.setText(model.getSubtitle());
            iconLayout.setBackgroundResource(model.getColorRes());
            // Exactly one of the trigram and the icon is visible. Data takes priority; without it,
            // getIconRes() is used as a drawable resource id.
            if (model.getData() != null) {
                trigramView.setData(model.getData());
                trigramView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            } else {
                trigramView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(model.getIconRes());

            }
            // isEmpty is true for both null and an empty string, and either case hides the extra
            // line.
            if (!TextUtils.isEmpty(model.getTitle())) {
                extraView.getLineCount();
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(model.getTitle());
            } else {
                extraView.setVisibility(View.GONE);
            }

            if (model.isExpanded()) {
                underLineView.setVisibility(View.GONE);
            } else {
                underLineView.setVisibility(View.VISIBLE);
            }

            // The left block follows isVisible on its own, so a row can be visible while its left
            // part is gone.
            if (model.isVisible()) {
                leftLayout.setVisibility(VISIBLE);
            } else {
                leftLayout.setVisibility(GONE);
            }
            return;
        }
    }
}
