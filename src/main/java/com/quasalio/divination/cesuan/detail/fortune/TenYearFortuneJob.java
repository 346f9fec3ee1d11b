/*
 * Requests the ten-year HeLuo report. buildUrl appends the contact's date and gender, and
 * parseResponse passes the whole TenYearFortuneResponse to FortuneResult.parseTenYear.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class TenYearFortuneJob extends ServerJob {
    private Contacts contacts;

    public TenYearFortuneJob(Contacts contacts) {
        super(Server.Service.HE_LUO_TEN_YEAR);
        this.contacts = contacts;
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.TenYearFortuneResponse response
                = Baiyuan.TenYearFortuneResponse.parseFrom(inputStream);
        // No success flag is checked here, unlike the other fortune jobs. A response with no items
        // still ends as null through parseTenYear.
        if (response == null) {
            return null;
        }

        FortuneResult result = FortuneResult.parseTenYear(response);
        if (result != null) {
            return result;
        }

        return null;
    }

    @Override
    protected String buildUrl(String base) {
        String urlString = base + "?date=" + contacts.getTime();
        // Gender 1 is sent as 0, and any other value as 1.
        if (contacts.getGender() == 1) {
            urlString += "&gender=" + 0;
        } else {
            urlString += "&gender=" + 1;
        }

        return urlString;
    }
}
