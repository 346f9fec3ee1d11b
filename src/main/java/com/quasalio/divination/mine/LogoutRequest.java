/*
 * Server job for USER_LOGOUT that parses the reply as a Baiyuan.DeleteOrderResponse;
 * SettingActivity fires it after clearing local state and attaches no listener, so nothing there
 * reads the result.
 */
package com.quasalio.divination.mine;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class LogoutRequest extends ServerJob {

	public LogoutRequest() {
		super(Server.Service.USER_LOGOUT);
	}

	@Override
	protected Object parseResponse(InputStream inputStream) throws IOException {
		Baiyuan.DeleteOrderResponse resp = Baiyuan.DeleteOrderResponse.parseFrom(inputStream);
		if (resp != null) {
			return resp;
		}
		return null;
	}
}
