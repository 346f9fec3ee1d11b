package com.quasalio.pickerview.listener;

/**
 * Cascade of up to three levels. onOptionsChanged asks the owner to refill the lists of the next
 * level (level 1: the second list, level 2: the third) for the option now picked at that level.
 */
public interface OnOptionsSelectListener {
    void onOptionsChanged(int option, int level);

    void onOptionsSelect(int option1, int option2, int option3);
}
