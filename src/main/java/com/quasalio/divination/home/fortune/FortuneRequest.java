/*
 * Fetches the fortune for one contact from the server's FORTUNE service. The URL is built from the
 * contact's gender and time, and the reply is parsed as a protobuf FortuneResponse into
 * FortuneData. parseResponse returns null unless the reply has data and that data has a today
 * report, so callers get a FortuneData only when the report exists.
 */
package com.quasalio.divination.home.fortune;

import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class FortuneRequest extends ServerJob {
    private Contacts contacts;

    public FortuneRequest(Contacts contacts) {
        super(Server.Service.FORTUNE);
        this.contacts = contacts;
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.FortuneResponse response = Baiyuan.FortuneResponse.parseFrom(inputStream);
        AppLogger.debug("FortuneResponse: " + response);

        if (response != null && response.hasData()) {
            FortuneData data = new FortuneData(response.getData());
            // A reply without a today report is treated like an empty one.
            if (data.getTodayReport() != null) {
                return data;
            }
        }
        return null;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        StringBuilder urlBuilder = new StringBuilder();

        // The server expects the inverse gender code of the contact's
        if (contacts.getGender() == 1) {
            // A gender of 1 sends 0; every other value, including 0, sends 1.
            urlBuilder.append(baseUrl).append("?gender=").append(0);
        } else {
            urlBuilder.append(baseUrl).append("?gender=").append(1);
        }

        // The contact's time is appended as it is, with no URL encoding.
        urlBuilder.append("&date=").append(contacts.getTime());
        return urlBuilder.toString();
    }
}
