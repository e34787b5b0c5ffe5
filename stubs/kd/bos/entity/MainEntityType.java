/*
 * Stand-in for the platform's main entity type: the header type of a form's entity, with its app.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final String appId;
    private final String displayName;

    public MainEntityType(String name, String appId, String displayName) {
        super(name);
        this.appId = appId;
        this.displayName = displayName;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }
}
