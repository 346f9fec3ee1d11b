/*
 * Callbacks that ServerJob fires on start and on success or failure.
 */
package com.quasalio.divination.job;

public interface JobListener {
    void onStart();
    void onSuccess(Object result);
    void onFailure();
}
