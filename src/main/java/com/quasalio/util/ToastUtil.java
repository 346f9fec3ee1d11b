/*
 * Shows a short toast with the application context, directly when already on the main thread and
 * otherwise by posting through ThreadUtil's main handler.
 */
package com.quasalio.util;

import android.os.Looper;
import android.widget.Toast;

import com.quasalio.divination.App;

public class ToastUtil {
	public static void showToast(final String msg) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show();
		} else {
			ThreadUtil.postToMain(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
