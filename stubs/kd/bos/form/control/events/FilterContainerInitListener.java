/* Stand-in for the platform's listener of a filter container's initialisation. */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {

    void filterContainerInit(FilterContainerInitEvent event);
}
