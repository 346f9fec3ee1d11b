/*
 * Fetches the config file from the CONFIG service and parses it into an AppConfig. parseResponse
 * returns null when the body is not a valid config, and ConfigManager's success listener ignores
 * that.
 */
package com.quasalio.divination.data2;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.util.AppLogger;
import com.quasalio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class ConfigTask extends ServerJob {

    /**
     * The environment whose file is fetched: test.json when debug, else conf_192.json.
     */
    private final boolean debug;

    public ConfigTask(boolean debug) {
        super(Server.Service.CONFIG);
        this.debug = debug;
    }

    @Override
    protected Object parseResponse(InputStream is) throws IOException {
        String json=StringUtil.readStream(is);
        AppConfig ret=AppConfig.fromJson(json);
        AppLogger.debug(tag,"config: "+json);
        return ret;
    }

    @Override
    protected String buildUrl(String url) {
        String configFileName="test.json";
        if(!debug) {
            configFileName="conf_192.json";
        }
        // The file name is appended as is, so the base url must already end with a separator.
        return url+configFileName;
    }
}
