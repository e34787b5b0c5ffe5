/*
 * Stand-in for the platform's attachment panel: the uploaded files, each a map with url and name,
 * and the listeners told when the user uploads one.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachmentData = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** Called by the stand-in host when the user removes the file with this URL. */
    public void fireRemove(String url) {
        Object[] removed = attachmentData.stream().filter(f -> url.equals(f.get("url"))).toArray();
        attachmentData.removeIf(f -> url.equals(f.get("url")));
        UploadEvent event = new UploadEvent(this, removed);
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.afterRemove(event);
        }
    }

    /** Called by the stand-in host when the user uploads a file. */
    public void fireUpload(Map<String, Object> file) {
        attachmentData.add(file);
        UploadEvent event = new UploadEvent(this, new Object[] {file});
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.afterUpload(event);
        }
    }
}
