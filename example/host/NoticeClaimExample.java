// The host's part: fills the stand-in store from the JSON file named on the command line, runs
// NoticeClaimService as the host does in an operation, and prints what it did.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TableStore;
import kd.bos.threads.ThreadPools;
import kd.tmc.bei.business.opservice.detail.NoticeClaimService;

public class NoticeClaimExample {
    public static void main(String[] args) throws Exception {
        TableStore.fill(Files.readString(Path.of(args[0])));
        OperationResult result = run(false);
        System.out.println("success ids: " + result.getSuccessPkIds());
        result.getAllErrorOrValidateInfo().forEach(error -> System.out.println("error: " + error.getMessage()));
        for (String entityName : List.of("bei_transdetail_cas", "cas_flowconfirmlog", "msg_message")) {
            TableStore.rows(entityName).forEach(row -> System.out.println(entityName + ": " + row));
        }
    }

    /** Runs the operation on every detail of the store, ending its transaction as committed or rolled back. */
    public static OperationResult run(boolean rollbacked) throws InterruptedException {
        NoticeClaimService service = new NoticeClaimService();
        OperationResult result = new OperationResult();
        service.setOperationResult(result);
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas",
                "id,billno," + String.join(",", service.getSelector()), new QFilter[0]);
        service.process(details);
        TX.end(rollbacked);
        service.afterProcess(details);
        ThreadPools.awaitAll();
        return result;
    }
}
