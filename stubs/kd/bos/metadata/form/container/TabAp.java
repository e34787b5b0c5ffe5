/* Stand-in for the platform's tab design metadata: a tab strip whose items are its pages. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabAp extends ControlAp<TabPageAp> {

    public void setTabStyle(int tabStyle) {
        settings.put("tabStyle", tabStyle);
    }

    public void setGrow(int grow) {
        settings.put("grow", grow);
    }

    public void setShrink(int shrink) {
        settings.put("shrink", shrink);
    }

    public void setCanSlide(boolean canSlide) {
        settings.put("canSlide", canSlide);
    }

    /** Kept as given: the front end reads the style. */
    public void setCustomeStyles(String customeStyles) {
        settings.put("customeStyles", customeStyles);
    }

    @Override
    protected String getType() {
        return "Tab";
    }
}
