/* Stand-in for the platform's event arguments before a list builds its columns, with
 * the columns of its metadata. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private final List<IListColumn> listColumns = new ArrayList<>();

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    /** The columns the list will show; plugins may change them. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
