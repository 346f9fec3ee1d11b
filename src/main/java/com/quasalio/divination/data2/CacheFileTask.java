/*
 * Downloads one cached resource in the background and keeps it only if its checksum matches. The
 * item's img string serves both as the file name under the external "cache" directory and as the
 * expected MD5 of the content, and url gives the source. Data goes to a ".tmp" sibling first and
 * is renamed only after it verifies, so a partial or wrong download never takes the final name.
 */
package com.quasalio.divination.data2;

import com.zennora.openapi.common.utils.Md5Util;
import com.quasalio.c.NetworkClient;
import com.quasalio.divination.App;
import com.quasalio.util.StreamSaver;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CacheFileTask extends ThreadUtil.NamedTask {
    private AppConfig.ConfigItem item;

    public CacheFileTask(AppConfig.ConfigItem item){
        super("Cache");
        this.item=item;
    }

    @Override
    public void run() {
        try{
            File rootPath=App.instance.getExternalFilesDir("cache");
            File cacheFile=new File(rootPath,item.getImg());
            File out=new File(rootPath,item.getImg()+".tmp");
            // Stops when either path resolves outside the cache directory, for example a name
            // containing "../".
            if(!isInsideDir(rootPath,cacheFile)||!isInsideDir(rootPath,out)){
                return;
            }

            //缓存文件以其内容的MD5命名,校验一致则无需重新下载
            if(cacheFile.isFile()&&cacheFile.canRead()) {
                String md5 = Md5Util.md5(cacheFile);
                if (StringUtil.isEqualIgnoreCase(md5, item.getImg())) {
                    return;
                }
            }

            if(!rootPath.exists()) {
                rootPath.mkdirs();
            }

            InputStream in= NetworkClient.openStream(item.getUrl());
            boolean isSave=StreamSaver.saveStream(in,out.getAbsolutePath());
            if(isSave){
                String md5=Md5Util.md5(out);
                if(StringUtil.isEqualIgnoreCase(md5,item.getImg())){
                    out.renameTo(cacheFile);
                }else{
                    return;
                }
            }else{
                return;
            }
        }catch (Throwable e){
            return;
        }
    }

    /**
     * The appended separator keeps a sibling such as "cache2" from passing as inside "cache", and
     * the directory itself does not count as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base=dir.getCanonicalPath()+File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
