package kd.swc.hsbp.formplugin.web.mulgrid;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A grid plugin as a consumer writes it: the item entry gets two rows, the other entry none.
 */
public class ItemGridPlugin extends AbstractDataGridPlugin {

    @Override
    protected List<String> getEntryKeys() {
        return Arrays.asList("itementry", "otherentry");
    }

    @Override
    protected List<Map<String, Object>> buildEntryData(String gridFieldName) {
        if ("itementry".equals(gridFieldName)) {
            return Arrays.asList(Map.of("itemname", "基本工资", "amount", new BigDecimal("5000")),
                Map.of("itemname", "绩效", "amount", 800));
        }
        return null;
    }
}
