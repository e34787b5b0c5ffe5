/* Stand-in for the platform's filter container of a list: tells its listeners when it initialises. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;

public class FilterContainer extends Container {

    private final List<FilterContainerInitListener> listeners = new ArrayList<>();

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        listeners.add(listener);
    }

    /** Called by the list view while it builds its filter columns. */
    public void fireInit(FilterContainerInitEvent event) {
        for (FilterContainerInitListener listener : listeners) {
            listener.filterContainerInit(event);
        }
    }
}
