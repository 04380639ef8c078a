// Stand-in of the kd.bos host platform: users of bos_user; organisations are flat, so none has sub-organisations.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads users from bos_user; unlike the platform, getAllUsersOfOrg ignores orgType and
 * includeSubOrg, so sub-organisations are never included.
 */
public class UserServiceHelper {
    public static List<Long> getAllUsersOfOrg(int orgType, List<Long> orgIds, boolean includeSubOrg, boolean includeDisabled) {
        return QueryServiceHelper.query("bos_user", "id,enable", new QFilter("org", "in", orgIds).toArray()).stream()
                .filter(user -> includeDisabled || Boolean.TRUE.equals(user.get("enable")))
                .map(user -> user.getLong("id")).collect(Collectors.toList());
    }

    public static Map<Long, Boolean> isUserEnable(List<Long> userIds) {
        Map<Long, Boolean> enabled = new HashMap<>();
        userIds.forEach(id -> enabled.put(id, false));
        QueryServiceHelper.query("bos_user", "id,enable", new QFilter("id", "in", userIds).toArray())
                .forEach(user -> enabled.put(user.getLong("id"), Boolean.TRUE.equals(user.get("enable"))));
        return enabled;
    }
}
