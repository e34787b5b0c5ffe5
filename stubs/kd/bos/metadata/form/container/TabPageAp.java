/* Stand-in for the platform's tab page design metadata. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp<ControlAp<?>> {

    @Override
    protected String getType() {
        return "Container";
    }
}
