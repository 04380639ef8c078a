// Stand-in of the kd.bos host platform: the transaction, whose end the host calls.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TX {
    private static final List<CommitListener> LISTENERS = new ArrayList<>();

    public static void addCommitListener(CommitListener listener) {
        LISTENERS.add(listener);
    }

    public static void end(boolean rollbacked) {
        List<CommitListener> listeners = new ArrayList<>(LISTENERS);
        LISTENERS.clear();
        listeners.forEach(listener -> listener.onEnded(rollbacked));
    }
}
