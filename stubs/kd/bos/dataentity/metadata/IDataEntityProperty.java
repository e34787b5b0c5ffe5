/* Stand-in for the platform's property of a data entity type, as read through its name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
