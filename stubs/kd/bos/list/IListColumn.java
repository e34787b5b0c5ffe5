/* Stand-in for the platform's list column interface. */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();
}
