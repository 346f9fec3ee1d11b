/*
 * Requests the lifetime HeLuo report for one contact. buildUrl adds the contact's date, gender and
 * a type flag to the base address. parseResponse reads a LifetimeFortuneResponse from the stream
 * and hands its data to FortuneResult.parseLifetime, returning null for an unsuccessful response
 * or unusable data.
 */
package com.quasalio.divination.cesuan.detail.fortune;

import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class LifetimeFortuneJob extends ServerJob {
    private Contacts contacts;
    private boolean treasure;

    public LifetimeFortuneJob(Contacts contacts, boolean treasure) {
        super(Server.Service.HE_LUO_LIFETIME);
        this.contacts = contacts;
        this.treasure = treasure;
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.LifetimeFortuneResponse response
                = Baiyuan.LifetimeFortuneResponse.parseFrom(inputStream);
        if (response == null || !response.getSuccess()) {
            return null;
        }

        FortuneResult result = FortuneResult.parseLifetime(response.getData());
        if (result != null) {
            return result;
        }

        return null;
    }

    @Override
    protected String buildUrl(String base) {
        String urlString = base + "?date=" + contacts.getTime();
        // Gender is sent inverted: a contact gender of 1 goes out as 0, and any other value as 1.
        if (contacts.getGender() == 1) {
            urlString += "&gender=" + 0;
        } else {
            urlString += "&gender=" + 1;
        }

        // type is 1 for the treasure report and 0 for the ordinary lifetime fortune.
        if (treasure) {
            urlString += "&type=" + 1;
        } else {
            urlString += "&type=" + 0;
        }

        return urlString;
    }
}
