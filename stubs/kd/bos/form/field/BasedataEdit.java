/*
 * Stand-in for the platform's base data field control: before its selection list opens, listeners
 * may add filters; the list holds the referenced entity's records that pass them.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import standin.DataStore;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** Called by the stand-in host when the user opens the selection list; returns the records listed. */
    public List<DynamicObject> fireF7Select() {
        DynamicProperty property = getView().getModel().getDataEntityType().getProperty(getKey());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, property);
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(event);
        }
        return DataStore.get().query(property.getRefEntity(), event.getCustomQFilters().toArray(new QFilter[0]));
    }
}
