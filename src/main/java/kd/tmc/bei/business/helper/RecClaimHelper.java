/*
 * Claim-notice helpers: expand a scheme's custom claimers by type, check that an enabled user is
 * reached, write matched rule names back onto transaction details, and send a notice message.
 * getNoticeObjectExt builds the usergroupids, orgids, roleids and userids lists that
 * checkEnableUserExist later reads, so both must agree on those keys and on role ids being
 * strings.
 */
package kd.tmc.bei.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.bos.servicehelper.message.MessageInfo;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tmc.bei.common.param.ClaimNoticeMesParam;

/**
 * description : 收付认领帮助类
 */
public class RecClaimHelper {

    /**
     * 将方案认领人customusers按类型展开为usergroupids、orgids、roleids和userids
     */
    public static Map<String, Object> getNoticeObjectExt(Map<String, Object> data, String type) {
        // Works on a copy, so the caller's map keeps its customusers. A map without customusers
        // throws at the stream call below, because remove returns null.
        Map<String, Object> notice = new HashMap<>(data);
        List<Map<String, Object>> customUsers = (List<Map<String, Object>>) notice.remove("customusers");
        for (String userType : new String[]{"usergroup", "org", "role", "user"}) {
            // Example: customusers [{type:role,id:7},{type:user,id:4}] gives roleids ["7"],
            // userids [4] and empty usergroupids and orgids; only role ids are turned into
            // strings.
            notice.put(userType + "ids", customUsers.stream().filter(u -> userType.equals(u.get("type")))
                    .map(u -> "role".equals(userType) ? String.valueOf(u.get("id")) : u.get("id"))
                    .collect(Collectors.toList()));
        }
        notice.put("type", type);
        return notice;
    }

    /**
     * 通知对象的用户组、组织、角色和用户中是否存在可用用户
     */
    public static boolean checkEnableUserExist(Map<String, Object> data) {
        // A set means a user reached through several groups, orgs, roles or directly is checked
        // once. The roleids and userids lists must be present, since iterating a null list throws.
        Set<Long> userIds = new HashSet<>(getGroupUserIds((List<Long>) data.get("usergroupids")));
        userIds.addAll(UserServiceHelper.getAllUsersOfOrg(0, (List<Long>) data.get("orgids"), true, false));
        for (String roleId : (List<String>) data.get("roleids")) {
            userIds.addAll(PermissionServiceHelper.getUsersByRoleID(roleId));
        }
        for (Object userId : (List<Object>) data.get("userids")) {
            // Direct ids keep the type they had in the data, so each is converted through its
            // text; a non-numeric id throws NumberFormatException.
            userIds.add(Long.valueOf(userId.toString()));
        }
        return UserServiceHelper.isUserEnable(new ArrayList<>(userIds)).containsValue(true);
    }

    public static List<Long> getGroupUserIds(List<Long> groupIds) {
        return QueryServiceHelper.query("bos_usergroupstaff", "user", new QFilter("usergroup", "in", groupIds).toArray())
                .stream().map(row -> row.getLong("user")).collect(Collectors.toList());
    }

    /**
     * 更新交易明细的规则名称
     */
    public static void updateRuleName(Map<Object, String> ruleNames) {
        // Looks up each loaded detail's name by its primary key value, so the map keys must equal
        // those values in type as well (a Long key does not find an Integer id); all details are
        // then saved in one call.
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "id,rulename",
                new QFilter("id", "in", ruleNames.keySet()).toArray());
        for (DynamicObject detail : details) {
            detail.set("rulename", ruleNames.get(detail.getPkValue()));
        }
        SaveServiceHelper.save(details);
    }

    public static void sendNoticeMessage(ClaimNoticeMesParam param) {
        MessageInfo message = new MessageInfo();
        message.setTag(param.getTag());
        message.setTitle(param.getTitle());
        message.setContent(param.getContent());
        // The set is copied to a list, so recipients follow the set's iteration order.
        message.setUserIds(new ArrayList<>(param.getUserIds()));
        message.setType(param.getNoticeType());
        MessageCenterServiceHelper.sendMessage(message);
    }
}
