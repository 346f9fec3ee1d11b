/*
 * Server job that asks the order-delete service to remove one order, identified by id in the query
 * string. It yields the parsed protobuf response only when that response reports success.
 */
package com.quasalio.divination.order;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class DeleteOrderJob extends ServerJob {
    private String orderId;

    public DeleteOrderJob(String orderId) {
        super(Server.Service.ORDER_DELETE);
        this.orderId = orderId;
    }

    @Override
    protected Object parseResponse(InputStream stream) throws IOException {
        // Returns null unless the server reports success. Malformed data throws IOException.
        Baiyuan.DeleteOrderResponse response = Baiyuan.DeleteOrderResponse.parseFrom(stream);
        if (response != null && response.getSuccess()) {
            return response;
        }
        return null;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        // The id is appended as given, so id "42" turns the base URL into baseUrl?id=42.
        return baseUrl + "?id=" + orderId;
    }
}
