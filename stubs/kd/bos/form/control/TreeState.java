/* Stand-in for the platform's front-end state of a tree: the ids of the checked nodes. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class TreeState {

    private final List<String> checkedNodeIds = new ArrayList<>();

    public List<String> getCheckedNodeIds() {
        return checkedNodeIds;
    }
}
