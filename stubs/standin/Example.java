/*
 * Part of the stand-in host: the README's example. It does the host's part for one page: saves
 * two time-line templates, opens their list with TimeLineTplListPlugin, ticks both rows and runs
 * copy, then ticks one row and runs copy again, printing what the page shows after each step.
 * The list's metadata is the one the tests write (src/test/resources/metadata).
 */
package standin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;

public final class Example {

    private Example() {
    }

    public static void main(String[] args) {
        Object[] pks = new Object[2];
        String[] names = {"月度发薪时间轴", "年度调薪时间轴"};
        for (int i = 0; i < names.length; i++) {
            DynamicObject template = DataStore.newRecord("test_timelinetpl");
            template.set("name", names[i]);
            pks[i] = DataStore.get().save(template);
        }
        ListView list = Host.openList("test_timelinetpl_list", Map.of());
        System.out.println("List rows: " + list.getRows().stream().map(r -> r.getString("name")).toList());

        Host.selectRows(list, pks);
        System.out.println("Copy with both rows ticked -> success: " + Host.invoke(list, "copy").isSuccess());
        System.out.println("  page shows: " + list.getState().lastNotification());

        Host.selectRows(list, pks[0]);
        System.out.println("Copy with one row ticked -> success: " + Host.invoke(list, "copy").isSuccess());
        FormShowParameter shown = list.getState().lastShownForm();
        System.out.println("  page opens form " + shown.getFormId() + " (" + shown.getStatus() + ") copying record "
            + shown.getCustomParam("copyFrom"));
    }
}
