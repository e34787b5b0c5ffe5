/* Stand-in for the platform's data model of a bill: a data model with the primary key of its record. */
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    Object getPKValue();
}
