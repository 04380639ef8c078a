package kd.sdk.tmc.bei.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RecPayRuleMatchUtil {

    /**
     * Each detail gets the first rule entry, in table order, whose counterparty is blank or is
     * contained in the detail's oppunit; a detail that no entry matches gets no bean.
     */
    public static List<MatchResultBean> matchNoticeClaim(Object[] detailIds) {
        DynamicObjectCollection entries = QueryServiceHelper.query("cas_recpayrule",
                "name,entryentity.id,entryentity.e_oppunit", new QFilter[0]);
        DynamicObjectCollection details = QueryServiceHelper.query("bei_transdetail_cas", "id,oppunit",
                new QFilter("id", "in", Arrays.asList(detailIds)).toArray());
        List<MatchResultBean> beans = new ArrayList<>(details.size());
        for (DynamicObject detail : details) {
            String oppunit = detail.getString("oppunit");
            entries.stream().filter(entry -> {
                String entryOppunit = entry.getString("entryentity.e_oppunit");
                return EmptyUtil.isEmpty(entryOppunit) || oppunit != null && oppunit.contains(entryOppunit);
            }).findFirst().ifPresent(entry -> beans.add(new MatchResultBean(detail.get("id"),
                    entry.get("entryentity.id"), entry.getString("name"))));
        }
        return beans;
    }
}
