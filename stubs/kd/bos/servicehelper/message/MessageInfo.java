// Stand-in of the kd.bos host platform: a message to users.
package kd.bos.servicehelper.message;

import java.util.List;

public class MessageInfo {
    String tag;
    String title;
    String content;
    List<Long> userIds;
    String type;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setType(String type) {
        this.type = type;
    }
}
