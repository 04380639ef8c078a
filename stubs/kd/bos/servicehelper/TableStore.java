// Stand-in of the kd.bos host platform: the in-memory table store, entity name to rows, filled from JSON.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

public class TableStore {
    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static void fill(String json) {
        TABLES.clear();
        Map<String, List<Map<String, Object>>> data = SerializationUtils.fromJsonString(json, Map.class);
        data.forEach((entityName, rows) -> rows.forEach(values -> {
            DynamicObject row = new DynamicObject(entityName);
            values.forEach(row::set);
            rows(entityName).add(row);
        }));
    }

    public static List<DynamicObject> rows(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>());
    }
}
