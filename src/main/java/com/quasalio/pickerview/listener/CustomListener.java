package com.quasalio.pickerview.listener;

import android.view.View;

/**
 * Lets the owner of a custom picker layout bind its own views.
 */
public interface CustomListener {
    void customLayout(View root);
}
