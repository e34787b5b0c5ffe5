/*
 * Opens a dynamic list and checks three things. Its model uses the entity type of
 * test_timelinetpl. The grid under billlistap is an `SWCEntityTypeBillList` bound to that type.
 * That same grid instance sits in the control tree.
 */
package kd.swc.hsbp.formplugin.web.dynamiclist;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import standin.Host;

class SWCDynamicListPluginTest {

    @Test
    void theListUsesTheBillTypeAndItsGridIsReplacedOnceInTheControlTree() {
        ListView list = Host.openList("test_dynamic_list", Map.of());
        assertSame(EntityMetadataCache.getDataEntityType("test_timelinetpl"), list.getModel().getDataEntityType());

        Control grid = list.getControl("billlistap");
        assertTrue(grid instanceof SWCEntityTypeBillList);
        assertSame(list.getModel().getDataEntityType(), ((SWCEntityTypeBillList) grid).getEntityType());
        // The grid must be the second child of the root's first panel and also the control found
        // by key. Checking both proves the tree holds one replaced instance, not a new grid beside
        // the old one.
        Container panel = (Container) ((Container) list.getRootControl()).getItems().get(0);
        assertSame(grid, panel.getItems().get(1));
        assertSame(grid, list.getControl("billlistap"));
    }
}
