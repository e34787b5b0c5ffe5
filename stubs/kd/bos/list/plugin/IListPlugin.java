/* Stand-in for the platform's list plugin interface: the events only a list view calls. */
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;

public interface IListPlugin extends IFormPlugin {

    void setFilter(SetFilterEvent e);

    void beforeCreateListColumns(BeforeCreateListColumnsArgs args);

    void filterContainerInit(FilterContainerInitArgs args);

    void beforeShowBill(BeforeShowBillFormEvent e);
}
