/*
 * Part of the stand-in host: what a page shows, recorded so that a test, the example or a person
 * can read it: notifications, visibility and enabled state per key, control metadata updates,
 * selected tabs, custom controls, forms shown from the page, refreshed keys, whether it closed.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;

public class PageState {

    private final List<String> notifications = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final Map<String, String> currentTabs = new HashMap<>();
    private final List<Map<String, Object>> customControls = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private boolean closed;
    private final Map<String, int[]> entrySelections = new HashMap<>();
    private final List<Object[]> clientActions = new ArrayList<>();
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private Set<MessageBoxResult> confirmButtons = Set.of();

    /** Each notification as "kind: text", kind being tip, error, success or message. */
    public List<String> getNotifications() {
        return notifications;
    }

    public String lastNotification() {
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    public void notify(String kind, String text) {
        notifications.add(kind + ": " + text);
    }

    /** Whether the key is shown; a key nothing hid is shown. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public void setVisible(String key, boolean value) {
        visible.put(key, value);
    }

    /** Whether the key is enabled; a key nothing locked is enabled. */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public void setEnabled(String key, boolean value) {
        enabled.put(key, value);
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public String getCurrentTab(String tabKey) {
        return currentTabs.get(tabKey);
    }

    public void setCurrentTab(String tabKey, String pageKey) {
        currentTabs.put(tabKey, pageKey);
    }

    public List<Map<String, Object>> getCustomControls() {
        return customControls;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormShowParameter lastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /** The question of the confirmation box waiting for an answer, or null. */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    public ConfirmCallBackListener getConfirmListener() {
        return confirmListener;
    }

    /** The answers the confirmation box offers, one a button. */
    public Set<MessageBoxResult> getConfirmButtons() {
        return confirmButtons;
    }

    public void setConfirm(String message, ConfirmCallBackListener listener, Set<MessageBoxResult> buttons) {
        this.confirmMessage = message;
        this.confirmListener = listener;
        this.confirmButtons = buttons;
    }

    /** The rows the user selected in an entry grid; none when nothing was selected. */
    public int[] getEntrySelection(String entryKey) {
        return entrySelections.getOrDefault(entryKey, new int[0]);
    }

    public void setEntrySelection(String entryKey, int[] rows) {
        entrySelections.put(entryKey, rows);
    }

    /** Actions sent to the page in the browser, each as {action, value}. */
    public List<Object[]> getClientActions() {
        return clientActions;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
