// Stand-in of the kd.bos host platform: keeps each sent message as a row of msg_message.
package kd.bos.servicehelper.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TableStore;

public class MessageCenterServiceHelper {
    public static void sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject("msg_message");
        row.set("tag", message.tag);
        row.set("title", message.title);
        row.set("content", message.content);
        row.set("userids", message.userIds);
        row.set("type", message.type);
        TableStore.rows("msg_message").add(row);
    }
}
