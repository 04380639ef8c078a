/*
 * Gets the app cache region named by joining app, module and type with underscores, for example
 * cas_intelrec_claim.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class TmcAppCache {

    public static IAppCache get(String app, String module, String type) {
        return AppCache.get(String.join("_", app, module, type));
    }
}
