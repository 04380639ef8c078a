// Stand-in of the kd.bos host platform: writes rows to the table store, by id where the row exists.
package kd.bos.servicehelper.operation;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TableStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            List<DynamicObject> rows = TableStore.rows(object.getEntityName());
            rows.stream().filter(row -> object.getPkValue() != null && object.getPkValue().equals(row.getPkValue()))
                    .findFirst().ifPresentOrElse(row -> row.setAll(object), () -> rows.add(object));
        }
    }
}
