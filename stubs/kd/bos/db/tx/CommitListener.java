// Stand-in of the kd.bos host platform: told when the transaction ends.
package kd.bos.db.tx;

public interface CommitListener {
    void onEnded(boolean rollbacked);
}
