/* Stand-in for the platform's event arguments before a list builds its columns. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeCreateListColumnsArgs extends EventObject {

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }
}
