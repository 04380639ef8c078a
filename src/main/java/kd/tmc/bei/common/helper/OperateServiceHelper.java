/*
 * Hands the operation key, entity name, ids and option straight to the platform's executeOperate
 * and returns its OperationResult unchanged, so the caller reads errors from that result.
 */
package kd.tmc.bei.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperateServiceHelper {

    /**
     * 执行操作，错误信息放在结果中返回，不抛出
     */
    public static OperationResult execOperateWithoutThrow(String operationKey, String entityName, Object[] ids, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityName, ids, option);
    }
}
