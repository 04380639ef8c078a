/*
 * Reads the sendclaimmsg switch from bei_extendconfig. Messages are sent when no row exists or
 * when the first row's value parses as true; any other text, including null, means no message.
 */
package kd.tmc.bei.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ExtendConfigHelper {

    /**
     * 是否发送认领消息，未配置时发送
     */
    public static boolean shouldSendClaimMsg() {
        DynamicObjectCollection configs = QueryServiceHelper.query("bei_extendconfig", "value",
                new QFilter("key", "=", "sendclaimmsg").toArray());
        return configs.isEmpty() || Boolean.parseBoolean(configs.get(0).getString("value"));
    }
}
