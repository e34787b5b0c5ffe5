/* Stand-in for the platform's image control: its picture's URL is recorded on the page. */
package kd.bos.form.control;

import java.util.Map;

public class Image extends Control {

    public void setUrl(String url) {
        getView().updateControlMetadata(getKey(), Map.of("url", url));
    }
}
