/* Stand-in for the platform's event in which a plugin may supply the new data of a form. */
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
