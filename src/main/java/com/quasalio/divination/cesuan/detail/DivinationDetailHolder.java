/*
 * Adapts a DivinationDetailItemLayout to the list's view-holder contract by passing it the bound
 * DivinationDetailModel.
 */
package com.quasalio.divination.cesuan.detail;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.cesuan.detail.view.DivinationDetailItemLayout;
import com.quasalio.divination.model.ValueHolder;

public class DivinationDetailHolder extends BaseViewHolder {
    private DivinationDetailItemLayout layout;

    public DivinationDetailHolder(DivinationDetailItemLayout layout) {
        super(layout);
        this.layout = layout;
    }

    @Override
    public void bind(ValueHolder valueHolder) {
        // Other ValueHolder types are ignored rather than cleared, so a recycled layout keeps its
        // previous model.
        if (valueHolder instanceof DivinationDetailModel) {
            layout.setModel((DivinationDetailModel) valueHolder);
        }
    }
}
