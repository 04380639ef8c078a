/*
 * Base for operation services. The host must set the shared OperationResult first, then call
 * process on the loaded entities and afterProcess afterwards; by default afterProcess reports
 * every passed entity's primary key as a success.
 */
package kd.tmc.fbp.business.opservice;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

/**
 * description : 操作服务基类，宿主传入操作结果并调用process、afterProcess
 */
public abstract class AbstractTmcBizOppService {

    protected OperationResult operationResult;

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    // 默认所有处理的单据都成功
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // Replaces any success list already in the result, so a subclass that leaves out failed
        // entities must override this.
        operationResult.setSuccessPkIds(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
    }
}
