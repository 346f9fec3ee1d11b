/*
 * Requests the year HeLuo report. buildUrl appends the contact's date and gender, and
 * parseResponse reads a YearFortuneResponse and converts it with FortuneResult.parseYear.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class YearFortuneJob extends ServerJob {
    private Contacts contacts;

    public YearFortuneJob(Contacts contacts) {
        super(Server.Service.HE_LUO_YEAR);

        this.contacts = contacts;
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.YearFortuneResponse response
                = Baiyuan.YearFortuneResponse.parseFrom(inputStream);
        // An unsuccessful response yields null before parseYear runs.
        if (response == null || !response.getSuccess()) {
            return null;
        }

        FortuneResult result = FortuneResult.parseYear(response);
        if (result != null) {
            return result;
        }

        return null;
    }

    @Override
    protected String buildUrl(String base) {
        String urlString = base + "?date=" + contacts.getTime();
        // Gender 1 is sent as 0 and any other value as 1, the same mapping the other fortune jobs
        // use.
        if (contacts.getGender() == 1) {
            urlString += "&gender=" + 0;
        } else {
            urlString += "&gender=" + 1;
        }

        return urlString;
    }
}
