/* Stand-in for the platform's tab control: its pages are its items; the view keeps the selection. */
package kd.bos.form.container;

import kd.bos.mvc.form.FormView;

public class Tab extends Container {

    /** The key of the selected page, or null before one is selected. */
    public String getCurrentTab() {
        return ((FormView) getView()).getState().getCurrentTab(getKey());
    }

    public void activeTab(String pageKey) {
        ((FormView) getView()).getState().setCurrentTab(getKey(), pageKey);
    }
}
