/*
 * Tests the default empty page shown inside a file page. `show` builds a `FileDefaultEmptyPage` of
 * a given type, target and message, and the parent shows its show parameter. It then opens that
 * shown form and calls `initPage` on it. The tests check the form id, open style, card text and
 * image, and which of the two panels is visible. They also check that an unknown page type is
 * refused, and how the card name is built from a display setting.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import standin.DataStore;
import standin.Host;

class FileDefaultEmptyPageTest {

    /**
     * `Host.openShown` opens the form the parent last showed. `initPage` must run on that view,
     * because it reads the page's own show parameter.
     */
    private static FormView show(FileDefaultEmptyPageEnum type, String target, String message) {
        FormView parent = Host.open("test_fileparent", Map.of());
        FileDefaultEmptyPage page = new FileDefaultEmptyPage(type, target, ShowType.InContainer);
        page.setShowMessage(message);
        parent.showForm(page.getFormShowParameter());
        FormView empty = Host.openShown(parent);
        FileDefaultEmptyPage.initPage(empty);
        return empty;
    }

    @Test
    void newDataPageShowsTheCardNameInTheTargetPanel() {
        FormView empty = show(FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE, "embedpanel", "暂无银行卡");

        FormShowParameter parameter = empty.getFormShowParameter();
        assertEquals("hsas_defaultemptypage", parameter.getFormId());
        assertEquals(ShowType.InContainer, parameter.getOpenStyle().getShowType());
        assertEquals("embedpanel", parameter.getOpenStyle().getTargetKey());
        Map<String, Map<String, Object>> controls = empty.getState().getControlMetadata();
        assertEquals("暂无银行卡", controls.get("cardname").get("text"));
        assertEquals("/images/pc/emotion/pt_wsj_168_96.png", controls.get("image").get("url"));
        assertFalse(empty.getState().isVisible("nodatalblcontent"));
        assertTrue(empty.getState().isVisible("flexpanelap"));
    }

    @Test
    void viewDataPageShowsThePromptAndHidesTheNewPanel() {
        // An empty target leaves the target key null rather than an empty string.
        FormView empty = show(FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE, "", "无数据");

        assertNull(empty.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals("无数据", empty.getState().getControlMetadata().get("nodatalblcontent").get("text"));
        assertFalse(empty.getState().isVisible("flexpanelap"));
        assertTrue(empty.getState().isVisible("nodatalblcontent"));
    }

    @Test
    void unknownPageTypeIsRefused() {
        // Page type 9 matches no enum type, so `initPage` throws a `KDException`.
        FormView empty = Host.open("hsas_defaultemptypage", Map.of("pageTypeParam", 9));
        assertThrows(KDException.class, () -> FileDefaultEmptyPage.initPage(empty));
    }

    @Test
    void cardNameReadsThePageNameOfTheDisplaySetting() {
        // The display setting maps a page number to the name shown inside the card text.
        DynamicObject setting = DataStore.newRecord("hsbs_filedetaildisplayset");
        setting.set("pagenumber", "hsas_empbank");
        setting.set("pageembedflexname", "银行卡");
        DataStore.get().save(setting);

        // Status E and status C put different prefixes in front of the same stored name.
        assertEquals("无银行卡", FileDefaultEmptyPage.buildCardNameValue("E", "hsas_empbank"));
        assertEquals("暂无银行卡", FileDefaultEmptyPage.buildCardNameValue("C", "hsas_empbank"));
    }
}
