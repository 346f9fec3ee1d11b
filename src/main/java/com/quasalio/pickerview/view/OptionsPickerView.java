/*
 * Bottom picker with three cascading wheels. The owner sets the lists with setNPicker, and from
 * onOptionsChanged it refills the lists for the levels below the one that moved. refresh reads the
 * stored list fields again right after each callback, so the owner must change those same list
 * objects in place. Submit reports the three wheel indices and closes; cancel only closes.
 */
package com.quasalio.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Three cascading wheels over lists that the listener refills: when a level changes, it is asked
 * for the lists below it, which the wheels then show from their first entry. An empty list hides
 * its wheel.
 */
public class OptionsPickerView<T> extends BasePickerView implements NumberPicker.OnValueChangeListener {

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1, options2, options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int submitColor, int cancelColor, int titleSize) {
        super(context);
        this.listener = listener;
        View layout = LayoutInflater.from(context).inflate(R.layout.pickerview_options, null);
        TextView titleText = layout.findViewById(R.id.tv_picker_options_title);
        TextView submit = layout.findViewById(R.id.tv_picker_options_submit);
        TextView cancel = layout.findViewById(R.id.tv_picker_options_cancel);
        titleText.setText(title);
        if (titleSize > 0) {
            titleText.setTextSize(titleSize);
        }
        submit.setTextColor(submitColor);
        cancel.setTextColor(cancelColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices are reported as the wheels show them, so a hidden wheel over an empty
                // list reports 0.
                OptionsPickerView.this.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(),
                        wheels[2].getValue());
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewGroup group = layout.findViewById(R.id.layout_picker_options);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel(group);
            wheels[i].setOnValueChangedListener(this);
        }
        setContentView(layout);
    }

    /**
     * Shows the lists as they are now, each from its first entry.
     */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        refresh(0, option1);
        refresh(1, option2);
        refresh(2, option3);
    }

    private void refresh(int level, int index) {
        List<T> list = level == 0 ? options1 : level == 1 ? options2 : options3;
        // At least one label is made, so an empty list still gives the wheel a valid range of one
        // blank entry.
        String[] labels = new String[Math.max(list.size(), 1)];
        labels[0] = "";
        for (int i = 0; i < list.size(); i++) {
            labels[i] = String.valueOf(list.get(i));
        }
        // INVISIBLE rather than GONE keeps the wheel's share of the row, so the other wheels do
        // not shift.
        wheels[level].setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        fill(wheels[level], labels, index);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Turning the first wheel asks for new second-level lists and then falls through, so the
        // third level is also rebuilt from the second wheel's new value. For example, moving it to
        // 2 calls onOptionsChanged(2, 1) and then onOptionsChanged(0, 2). Turning the second wheel
        // rebuilds only the third, and turning the third asks for nothing.
        if (picker == wheels[0]) {
            listener.onOptionsChanged(newVal, 1);
            refresh(1, 0);
        }
        if (picker != wheels[2]) {
            listener.onOptionsChanged(wheels[1].getValue(), 2);
            refresh(2, 0);
        }
    }
}
