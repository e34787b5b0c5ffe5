/* Stand-in for the platform's property interface: a named field of an entity type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
