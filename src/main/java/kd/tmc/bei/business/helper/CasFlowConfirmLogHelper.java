/*
 * Writes flow-confirmation log rows. Each given detail id gets one new cas_flowconfirmlog row with
 * operate type notice. All rows share one timestamp taken before the loop and go out in a single
 * save call, so an empty list saves an empty array.
 */
package kd.tmc.bei.business.helper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * description : 流水确认日志
 */
public class CasFlowConfirmLogHelper {

    public static void saveNoticeLog(List<Long> detailIds) {
        Date now = new Date();
        SaveServiceHelper.save(detailIds.stream().map(detailId -> {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("cas_flowconfirmlog");
            log.set("detail", detailId);
            log.set("operatetype", "notice");
            log.set("createtime", now);
            return log;
        }).toArray(DynamicObject[]::new));
    }
}
