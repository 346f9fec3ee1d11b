/*
 * Sends a pray request with random nonce and token strings and stores the returned rate as the
 * daily rate.
 */
package com.quasalio.divination.home;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class PrayJob extends ServerJob {

    private static final SecureRandom RANDOM = new SecureRandom();

    public PrayJob() {
        super(Server.Service.PRAY);
    }

    @Override
    protected GeneratedMessageLite.Builder buildRequest() {
        // Each field is a fresh SecureRandom double written as decimal text.
        return Baiyuan.PrayRequest.newBuilder().setNonce(String.valueOf(RANDOM.nextDouble())).setToken(String.valueOf(RANDOM.nextDouble()));
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.PrayResponse result = Baiyuan.PrayResponse.parseFrom(inputStream);
        if (result == null) {
            return null;
        }
        float rate = result.getRate();
        // Values under 1 are taken as fractions and scaled to percent: 0.85 becomes 85, while 92
        // stays 92 and 1 stays 1.
        if (rate < 1) {
            rate = 100 * rate;
        }
        CommonPrefs.saveDailyRate(rate);
        return rate;
    }

}
