// Stand-in of the kd.bos host platform: runs the pushandsave operation of bei_transdetail_cas.
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.TableStore;

/**
 * Marks each listed bei_transdetail_cas row as pushed by setting a claim notice number, recording
 * an error for missing or already pushed rows; other operations throw, unlike the platform helper.
 */
public class OperationServiceHelper {
    private static final AtomicLong NOTICE_NUMBER = new AtomicLong();

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] ids, OperateOption option) {
        if (!"pushandsave".equals(operationKey) || !"bei_transdetail_cas".equals(entityName)) {
            throw new IllegalArgumentException("unknown operation " + operationKey + " of " + entityName);
        }
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            DynamicObject detail = TableStore.rows(entityName).stream()
                    .filter(row -> id.equals(row.getPkValue())).findFirst().orElse(null);
            if (detail == null || StringUtils.isNotBlank(detail.getString("claimnoticebillno"))) {
                OperateErrorInfo error = new OperateErrorInfo();
                error.setLevel(ErrorLevel.Error);
                error.setPkValue(id);
                error.setTitle(operationKey);
                error.setMessage(detail == null ? id + ": no such detail" : detail.get("billno") + ": a claim notice is already pushed");
                error.setErrorCode("pushandsave");
                result.addErrorInfo(error);
            } else {
                detail.set("claimnoticebillno", "CN-" + NOTICE_NUMBER.incrementAndGet());
                result.getSuccessPkIds().add(id);
            }
        }
        return result;
    }
}
