/*
 * Server job that fetches the order list and returns it as an ArrayList of protobuf orders,
 * leaving out null entries and orders with status 99.
 */
package com.quasalio.divination.order;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class OrderListJob extends ServerJob {
    public OrderListJob() {
        super(Server.Service.ORDER_LIST);
    }

    @Override protected Object parseResponse(InputStream stream) throws IOException {
        Baiyuan.OrderListResponse response = Baiyuan.OrderListResponse.parseFrom(stream);
        if (response != null) {
            ArrayList<Baiyuan.Order> orders = new ArrayList<>();
            for (Baiyuan.Order order : response.getOrderList()) {
                // For example, statuses [1, 99, 2] yield two orders.
                if (order != null && order.getStatus() != 99) {
                    orders.add(order);
                }
            }
            return orders;
        }
        return null;
    }

}
