// Stand-in of the kd.bos host platform: queries the table store; "field alias" renames a column.
package kd.bos.servicehelper;

import java.util.Arrays;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : TableStore.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                DynamicObject selected = new DynamicObject(entityName);
                // Gives one result per stored row and reads each field as a literal key, whereas
                // the platform's query yields one row per entry line for entry fields.
                for (String field : selectFields.split(",")) {
                    String[] nameAndAlias = field.trim().split("\\s+");
                    selected.set(nameAndAlias[nameAndAlias.length - 1], row.get(nameAndAlias[0]));
                }
                result.add(selected);
            }
        }
        return result;
    }
}
