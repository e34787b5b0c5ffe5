/*
 * Opens the step list test_step_list with different custom parameters and checks what the page
 * shows as a result: which toolbar buttons are visible or enabled, which common filters remain
 * with their default values, and how a bill opened from the list is shown. Each test opens its own
 * page.
 */
package kd.swc.hsbp.formplugin.web.calstep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.PageState;

class SWCStepListTest {

    @Test
    void theButtonsParameterHidesOrDisablesWhatItDoesNotName() {
        // btnnew and btncopy are named. btnmore stays visible but disabled; btnedit, btnclose and
        // btnexit are hidden.
        PageState state = Host.openList("test_step_list", Map.of("buttons", "btnnew,btncopy")).getState();

        assertTrue(state.isVisible("btnnew"));
        assertTrue(state.isVisible("btnmore"));
        assertFalse(state.isEnabled("btnmore"));
        assertTrue(state.isVisible("btncopy"));
        assertFalse(state.isVisible("btnedit"));
        assertFalse(state.isVisible("btnclose"));
        assertFalse(state.isVisible("btnexit"));
    }

    @Test
    void withoutTheButtonsParameterOnlyCloseButtonsWithoutSubItemsAreHidden() {
        // With no list, btnclose is still hidden but btnexit stays, and btnmore is enabled.
        PageState state = Host.openList("test_step_list", Map.of()).getState();

        assertFalse(state.isVisible("btnclose"));
        assertTrue(state.isVisible("btnexit"));
        assertTrue(state.isVisible("btnnew"));
        assertTrue(state.isEnabled("btnmore"));
    }

    @Test
    void commonFiltersAreNarrowedKeepingRequiredOnesAndTakeDefaults() {
        // The trailing comma leaves only status named. org stays as well, ahead of it; org takes
        // its default from defaultOrgs and status takes its own from defaultCommonFilterMap.
        ListView list = Host.openList("test_step_list", Map.of("comfilterctls", "status,",
            "defaultOrgs", List.of(11L), "defaultCommonFilterMap", Map.of("status", List.of("C"))));

        List<FilterColumn> columns = list.getFilterColumns();
        assertEquals(List.of("org", "status"), columns.stream().map(FilterColumn::getFieldName).toList());
        assertEquals(List.of(11L), columns.get(0).getDefaultValues());
        assertEquals(List.of("C"), columns.get(1).getDefaultValues());
    }

    @Test
    void aBillOpenedFromTheListShowsAsADrawerOfTheStepPage() {
        ListView list = Host.openList("test_step_list", Map.of());
        // A new bill opens as a drawer, and its parent page is the list.
        Host.invoke(list, "new");

        FormShowParameter bill = list.getState().lastShownForm();
        assertEquals("test_timelinetpl", bill.getFormId());
        assertEquals(ShowType.Drawer, bill.getOpenStyle().getShowType());
        assertEquals(list.getPageId(), bill.getParentPageId());
    }
}
