package kd.swc.hsbp.formplugin.web.multab;

import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.container.TabPageAp;

/**
 * A tab list as a consumer writes it: one page per status, the list filtered on that status.
 */
public class StatusTabListPlugin extends AbstractTabListPlugin {

    @Override
    protected String tabFilterKey() {
        return "status";
    }

    @Override
    protected TabPageAp[] getTabPage(FormShowParameter source) {
        TabPageAp draft = new TabPageAp();
        draft.setKey("draftpage");
        TabPageAp audited = new TabPageAp();
        audited.setKey("auditedpage");
        return new TabPageAp[] {draft, audited};
    }

    @Override
    protected Object tabFilterValue(String s) {
        return "auditedpage".equals(s) ? "C" : "A";
    }
}
