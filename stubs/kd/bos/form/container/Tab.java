/* Stand-in for the platform's tab control: its pages are its items; the view keeps the selection. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Container {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    /** The key of the selected page, or null before one is selected. */
    public String getCurrentTab() {
        return ((FormView) getView()).getState().getCurrentTab(getKey());
    }

    public void activeTab(String pageKey) {
        ((FormView) getView()).getState().setCurrentTab(getKey(), pageKey);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** Called by the stand-in host when the user selects a page: it becomes current, then the listeners hear of it. */
    public void fireSelect(String pageKey) {
        activeTab(pageKey);
        for (TabSelectListener listener : new ArrayList<>(tabSelectListeners)) {
            listener.tabSelected(new TabSelectEvent(this));
        }
    }
}
