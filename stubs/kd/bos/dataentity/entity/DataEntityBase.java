// Stand-in of the kd.bos host platform: the base of a data entity.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
