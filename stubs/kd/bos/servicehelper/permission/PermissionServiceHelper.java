// Stand-in of the kd.bos host platform: the users of a role, from perm_userrole.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static List<Long> getUsersByRoleID(String roleId) {
        return QueryServiceHelper.query("perm_userrole", "user", new QFilter("role", "=", roleId).toArray())
                .stream().map(row -> row.getLong("user")).collect(Collectors.toList());
    }
}
