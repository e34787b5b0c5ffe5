/*
 * Checks that building the file-block list's columns hides each history button and operation
 * column by key.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import standin.Host;

class FileBlockBaseDataCommListTest {

    @Test
    void buildingTheColumnsHidesTheHistoryButtonsAndOperationColumns() {
        ListView list = Host.openList("test_fileblock_list", Map.of());

        // Each key is asserted on its own and passed as the message, so a failure names the key
        // still visible.
        for (String key : new String[] {"deletehisbtn", "confirmchange", "listoperatecol", "hisoperation", "deletehis"}) {
            assertFalse(list.getState().isVisible(key), key);
        }
    }
}
