/* Stand-in for the platform's progress bar: while started, each tick of the host asks its listeners for the progress. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        getView().updateControlMetadata(getKey(), Map.of("running", true));
    }

    public void stop() {
        getView().updateControlMetadata(getKey(), Map.of("running", false));
    }

    public void setPercent(int percent) {
        getView().updateControlMetadata(getKey(), Map.of("percent", percent));
    }

    /** Called by the stand-in host on each tick; the percent shown is recorded on the page. */
    public void fireProgress() {
        ProgressEvent event = new ProgressEvent(this);
        for (ProgresssListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(event);
        }
        getView().updateControlMetadata(getKey(), Map.of("percent", event.getProgress()));
    }
}
