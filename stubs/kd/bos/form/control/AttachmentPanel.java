/* Stand-in for the platform's attachment panel: the host reports the files the user uploads to its listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** Called by the stand-in host after the user uploaded files, each a map with url and name. */
    public void fireUpload(Object[] urls) {
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.afterUpload(new UploadEvent(this, urls));
        }
    }
}
