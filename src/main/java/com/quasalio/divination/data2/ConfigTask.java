package com.quasalio.divination.data2;

import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.util.AppLogger;
import com.quasalio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class ConfigTask extends ServerJob {

    public ConfigTask() {
        super(Server.Service.CONFIG);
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
        boolean isDebug=CommonPrefs.getBoolean2("debug_config",false);
        String configFileName="test.json";
        if(!isDebug) {
            configFileName="conf_192.json";
        }
        return url+configFileName;
    }
}
