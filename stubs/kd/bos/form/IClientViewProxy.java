/* Stand-in for the platform's proxy to the page in the browser: actions sent, front-end state read. */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object value);

    EntryState getEntryState(String entryKey);
}
