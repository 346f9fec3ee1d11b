/*
 * Fetches the LIU_YAO_EXPLAIN result for one explanation id and turns the protobuf
 * LiuYaoExplainResponse into a TrigramResult that holds only the explain fields.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class ExplainJob extends ServerJob {
    private long explainId;

    public ExplainJob(long explainId) {
        super(Server.Service.LIU_YAO_EXPLAIN);
        this.explainId = explainId;
    }

    @Override
    protected Object parseResponse(InputStream respContent) throws IOException {
        Baiyuan.LiuYaoExplainResponse result = Baiyuan.LiuYaoExplainResponse.parseFrom(respContent);
        // A reply without an explain message gives null, not an empty TrigramResult.
        if (result == null || !result.hasExplain()) {
            return null;
        }

        TrigramResult unit = new TrigramResult();
        unit.fillFromExplain(result);
        return unit;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        // A non-positive id leaves the base URL as it is; id 42 gives baseUrl + "?id=42".
        return explainId > 0 ? baseUrl +"?id=" + explainId : baseUrl;
    }
}
