/*
 * Adds a tab strip to a list form and ties the list filter to the selected tab. When custom
 * control metadata loads, createTab builds a tab container from the pages a subclass returns. It
 * also stores the first page key as the "curTab" custom parameter. setFilter asks currentTab for
 * the active key, maps it through tabFilterValue, and writes it into an equality filter on the
 * property named by tabFilterKey. Subclasses supply those three abstract methods.
 */
package kd.swc.hsbp.formplugin.web.multab;

import java.util.List;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.common.util.GlobalParam;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public abstract class AbstractTabListPlugin extends SWCDataBaseList {

    public static final String TAB_AP = "tabap";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        GlobalParam.remove();//设置控件之前清空缓存
        // The event source is cast to FormShowParameter so that createTab can write curTab into
        // the same parameter object that currentTab reads when the control is absent.
        TabAp tab = createTab((FormShowParameter) e.getSource());
        e.getItems().add(tab.createControl());
    }

    protected TabAp createTab(FormShowParameter source) {
        TabAp tab = new TabAp();
        tab.setKey(TAB_AP);
        tab.setTabStyle(3);
        tab.setGrow(0);
        tab.setShrink(1);
        tab.setCanSlide(true);
        tab.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJC5fMzBkNGlTS2EsLl8yMEM3NVlzdywuXzN4MU5nU3VOIHtcbiAgYm9yZGVyOiAnbm9uZSchaW1wb3J0YW50O1xuICBib3JkZXItdG9wOidub25lJyFpbXBvcnRhbnQ7XG4gIGJvcmRlci1ib3R0b206J25vbmUnIWltcG9ydGFudDtcbiAgYmFja2dyb3VuZDogJyNmZmZmZmYnIWltcG9ydGFudDtcbiAgYmFja2dyb3VuZC1jb2xvcjogJyNmZmZmZmYnIWltcG9ydGFudDtcbn1cblxuJC5fMXlnUjl6SlAsLl8zd3pQNk14QSwuXzE3N0JLOGFpIHtcbiAgYm9yZGVyOiAnbm9uZSchaW1wb3J0YW50O1xuICBib3JkZXItdG9wOidub25lJyFpbXBvcnRhbnQ7XG4gIGJvcmRlci1ib3R0b206J25vbmUnIWltcG9ydGFudDtcbiAgYmFja2dyb3VuZDogJyNmZmZmZmYnIWltcG9ydGFudDtcbiAgYmFja2dyb3VuZC1jb2xvcjogJyNmZmZmZmYnIWltcG9ydGFudDtcbn0ifQ==");

        // 获取页签页
        TabPageAp[] tabPageAp = getTabPage(source);
        // With no pages the tab control is still added but hidden. curTab is not set, so
        // currentTab can return null and the filter then uses tabFilterValue(null).
        if (ArrayUtils.isEmpty(tabPageAp)) {
            tab.setHidden(true);
            tab.setVisible("audit");
        } else {
            for (TabPageAp aTabPageAp : tabPageAp) {
                tab.getItems().add(aTabPageAp);
            }
            // The first page is the default tab before the user picks one; pages [a, b] give
            // curTab "a".
            source.setCustomParam("curTab", tabPageAp[0].getKey());
        }
        return tab;
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        boolean exist = false;
        String tabFilterKey = tabFilterKey();
        Object tabKey = tabFilterValue(currentTab());
        // The first non-null filter on the tab property is updated in place, so a refreshed list
        // reuses that filter rather than gaining a second one. Null entries in the list are
        // skipped.
        for (QFilter qFilter : qFilters) {
            if (qFilter == null) {
                continue;
            }
            if (qFilter.getProperty().equals(tabFilterKey)) {
                qFilter.__setValue(tabKey);// 更新value值
                exist = true;
                break;
            }
        }
        if (!exist) {
            // An equality filter is appended only when neither super.setFilter nor an earlier call
            // left one on this property.
            qFilters.add(new QFilter(tabFilterKey, "=", tabKey));
        }
    }

    /**
     * Falls back to the curTab parameter both when the control is not found and when it reports no
     * selected tab. The cast assumes that parameter holds a String.
     */
    protected String currentTab() {
        Tab tab = this.getControl(TAB_AP);
        // 页签控件不存在时取打开参数中的页签
        if (tab == null) {
            return (String) this.getView().getFormShowParameter().getCustomParam("curTab");
        }
        String currentTab = tab.getCurrentTab();
        if (StringUtils.isEmpty(currentTab)) {
            return (String) this.getView().getFormShowParameter().getCustomParam("curTab");
        }
        return currentTab;
    }

    protected abstract String tabFilterKey();

    protected abstract TabPageAp[] getTabPage(FormShowParameter source);

    protected abstract Object tabFilterValue(String tabKey);

}
