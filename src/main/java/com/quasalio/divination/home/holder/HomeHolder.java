/*
 * Base for home list rows: it adds a log tag from the runtime class's simple name and a bind that
 * does nothing, for subclasses to override.
 */
package com.quasalio.divination.home.holder;

import android.view.View;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.model.ValueHolder;

public class HomeHolder extends BaseViewHolder {
    protected String tag = getClass().getSimpleName();

    public HomeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ValueHolder item) {

    }
}
