/* Stand-in for the platform's app info: an app's id. */
package kd.bos.entity.app;

public class AppInfo {

    private final String id;
    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
