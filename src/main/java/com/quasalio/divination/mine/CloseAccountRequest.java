/*
 * Server job for the CLOSE_ACCOUNT service that overrides only response parsing: the reply is read
 * as a Baiyuan.DeleteOrderResponse, logged, and handed to listeners as the success object.
 */
package com.quasalio.divination.mine;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class CloseAccountRequest extends ServerJob {

	public CloseAccountRequest() {
		super(Server.Service.CLOSE_ACCOUNT);
	}

	@Override
	protected Object parseResponse(InputStream inputStream) throws IOException {
		Baiyuan.DeleteOrderResponse resp = Baiyuan.DeleteOrderResponse.parseFrom(inputStream);
		AppLogger.debug("dayTips: " + resp);
		return resp;
	}
}
