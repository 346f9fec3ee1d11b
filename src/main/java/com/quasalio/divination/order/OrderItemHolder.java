/*
 * Row view holder for one order. bind fills the title, price, contact, order number and status
 * label, and tags the delete button with the order. A tap on the row opens the order page in
 * WebActivity, passing the order's fields as URL-encoded JSON appended to its URL. The delete
 * handler is supplied from outside and finds its order through the button's tag.
 */
package com.quasalio.divination.order;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.R;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemHolder extends BaseViewHolder {
    private TextView title;
    private TextView money;
    private TextView contact;
    private TextView number;
    private TextView status;
    private TextView deleteButton;
    /**
     * Last bound order, read by the click handler and toJson, so a recycled row always acts on its
     * most recent binding.
     */
    private Baiyuan.Order order;

    public OrderItemHolder(final View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_history_item_title);
        money = (TextView) itemView.findViewById(R.id.tv_history_item_money);
        contact = (TextView) itemView.findViewById(R.id.tv_history_item_name);
        number = (TextView) itemView.findViewById(R.id.tv_history_item_number);
        deleteButton = (TextView) itemView.findViewById(R.id.tv_history_item_delete);
        status = (TextView) itemView.findViewById(R.id.tv_order_list_item_status);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Taps in quick succession and taps on a row with no bound order are ignored.
                if (DeviceInfo.isRapidRepeat() || order == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("title", order.getTitle());
                String paramsJson = toJson();
                String url = order.getUrl();
                // Falls back to AppConfig.baseUrl when the order has no URL; the encoded JSON is
                // appended directly, with no separator added here.
                intent.putExtra("url", (TextUtils.isEmpty(url) ? AppConfig.baseUrl : url) + paramsJson);
                // Status 1 orders open for a result with request code 1, which makes
                // OrderListActivity reload its list when the page returns. Other orders, or a
                // context that is not an Activity, start the page without a result.
                if (v.getContext() instanceof Activity && order.getStatus() == 1) {
                    ((Activity) v.getContext()).startActivityForResult(intent, 1);
                } else {
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns "" with no bound order. A JSONException is printed, and whatever fields were already
     * put are still encoded.
     */
    private String toJson() {
        if (order == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", order.getOrderId());
            object.put("gender", order.getGender());
            object.put("category", order.getCategory());
            object.put("city", order.getCity());
            object.put("name", order.getName());
            object.put("birthday", order.getBirthday());
            object.put("createTs", order.getCreateTs());
            object.put("goodsId", order.getGoodsId());
            object.put("goodsTitle", order.getTitle());
            object.put("status", order.getStatus());
            object.put("totalFee", order.getTotalFee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return StringUtil.urlEncode(object);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void bind(Baiyuan.Order data) {
        order = data;
        // The delete handler reads the order back from this tag; setting it even for null keeps a
        // stale order off the button.
        deleteButton.setTag(R.id.data, data);

        // With null data, the text views keep whatever the previous binding left in them.
        if (data != null) {
            // The selected state lets the label's drawables mark status 1 orders.
            status.setSelected(data.getStatus() == 1);
            status.setText(data.getStatus() == 1 ? "待支付" : "已支付");
            title.setText(data.getTitle());
            // totalFee is in hundredths, so 1990 becomes 19.90 and is formatted as "19.90".
            float amount = data.getTotalFee() / 100F;
            String fee = String.format(Locale.CHINA, "%1.2f", amount);
            money.setText(getContext().getResources().getString(R.string.record_price, fee));
            contact.setText(getContext().getResources().getString(R.string.record_contacts,
                    data.getName()));
            number.setText(getContext().getResources().getString(R.string.record_number,
                    String.valueOf(data.getOrderId())));
        }
    }

    /**
     * The status label only appears when the adapter is set to show it.
     */
    public void setStatusVisible(boolean visible) {
        status.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
