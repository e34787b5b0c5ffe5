/*
 * Drives the business data import form (hsbs_bizdataimp) through its header, mapping and template
 * steps, and checks the form model, the control data and the stored records. Before each test,
 * enterFields clears the store, revokes all permissions and enters two insurance types and the
 * import fields of match types 1 and 2. save records each id under its name and under name plus
 * match type, and relations and template read those maps back. The helpers build state in order:
 * withSheet opens the form, uploads the horizontal sample and picks Sheet1, and mapped then sets
 * the header to start at row 1 over 2 rows, after which the columns are mapped.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import standin.DataStore;
import standin.Host;

class BizDataImportEditTest {

    private static final String HORIZON = "bizimporttemplate/biz_import_horizon_file.xlsx";
    /**
     * The mapping expected for the horizontal sample in relations format. A column path joins the
     * two header rows with '/', then comes '>' and the import field name. Fields bound to an
     * insurance type end in '@' and that type's name.
     */
    private static final List<String> HORIZON_MAPPING = List.of("工号>工号", "姓名>姓名", "养老保险/缴费基数>缴费基数@养老保险",
        "养老保险/个人缴费金额>个人缴费金额@养老保险", "医疗保险/缴费基数>缴费基数@医疗保险", "医疗保险/个人缴费金额>个人缴费金额@医疗保险");

    /**
     * Maps a record id to its name; relations uses it to render impbasedataid as a readable name.
     */
    private final Map<Long, String> names = new HashMap<>();
    /**
     * Key is the name joined with the match type string. Records saved with a null match type get
     * keys like "养老保险null", which template relies on.
     */
    private final Map<String, Long> ids = new HashMap<>();

    @BeforeEach
    void enterFields() {
        // Clearing the store and revoking permissions keeps records and data rules from an earlier
        // test out of this one.
        DataStore.get().clear();
        PermissionServiceHelper.revokeAll();
        // Insurance types are saved without a match type, so they get no matchtype, bdentity or
        // enable values.
        save("test_insurancetype", "养老保险", null, null);
        save("test_insurancetype", "医疗保险", null, null);
        for (String name : List.of("工号", "姓名")) {
            save("hsbs_bizdataimpfield", name, "1", null);
        }
        for (String name : List.of("缴费基数", "个人缴费金额")) {
            save("hsbs_bizdataimpfield", name, "1", "test_insurancetype");
        }
        // Match type 2 gets only 工号 and 缴费基数 through save. Switching the structure to type 2
        // therefore maps just those columns, as headerChangesAskFirst checks.
        save("hsbs_bizdataimpfield", "工号", "2", null);
        save("hsbs_bizdataimpfield", "缴费基数", "2", null);
        // A type-2 姓名 field whose enable is never set, saved past save and so absent from names
        // and ids. The expected type-2 mapping leaves 姓名 unmapped.
        DynamicObject disabled = DataStore.newRecord("hsbs_bizdataimpfield");
        disabled.set("name", "姓名");
        disabled.set("matchtype", "2");
        DataStore.get().save(disabled);
    }

    /**
     * The match-type fields are set only when matchType is non-null. The returned key is indexed
     * both ways, and saving the same name and match type again overwrites the ids entry.
     */
    private long save(String entity, String name, String matchType, String bdEntity) {
        DynamicObject record = DataStore.newRecord(entity);
        record.set("name", name);
        if (matchType != null) {
            record.set("matchtype", matchType);
            record.set("bdentity", bdEntity);
            record.set("enable", true);
        }
        // The store returns the key as an Object; the cast expects a Long.
        long id = (Long) DataStore.get().save(record);
        names.put(id, name);
        ids.put(name + matchType, id);
        return id;
    }

    private static byte[] resource(String path) throws IOException {
        // Reads the whole classpath resource into memory; try-with-resources closes the stream.
        try (InputStream in = BizDataImportEditTest.class.getClassLoader().getResourceAsStream(path)) {
            return in.readAllBytes();
        }
    }

    private static FormView withSheet() throws IOException {
        FormView view = Host.open("hsbs_bizdataimp", Map.of());
        Host.upload(view, "attachment", "工资数据.xlsx", resource(HORIZON));
        Host.setValue(view, "sheet", "Sheet1");
        return view;
    }

    private static FormView mapped() throws IOException {
        FormView view = withSheet();
        // Once both header values are set, the form has mapped the columns, which
        // headerRowsAreMapped compares with HORIZON_MAPPING.
        Host.setValue(view, "headstartrow", "1");
        Host.setValue(view, "headrownum", "2");
        return view;
    }

    /** The impfieldrelent rows as "column>field[@base data]". */
    private List<String> relations(FormView view) {
        // A row with impbasedataid 0 has no base data and renders without the '@' part. Otherwise
        // the id is looked up in names, so the pension type's id renders "@养老保险".
        return view.getModel().getEntryEntity("impfieldrelent").stream().map(row -> row.getString("excelfield") + ">"
            + row.getString("impfield.name") + (row.getLong("impbasedataid") == 0 ? "" : "@" + names.get(row.getLong("impbasedataid"))))
            .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> controlData(FormView view) {
        // Reads the data the form pushed to the customentityfield control; the unchecked cast
        // expects a map.
        return (Map<String, Object>) view.getState().getControlMetadata().get("customentityfield").get("data");
    }

    /**
     * Stores a template with header start 1, two header rows, match type 1 and one mapping row.
     * field resolves through the key field+"1" and baseData through baseData+"null". In the
     * ternary, ids.get is unboxed to long, so an unknown baseData name throws
     * NullPointerException.
     */
    private DynamicObject template(String name, long creator, String excelField, String field, String baseData) {
        DynamicObject tpl = DataStore.newRecord("hsbs_bizdataimp");
        tpl.set("name", name);
        tpl.set("creator", creator);
        tpl.set("headstartrow", "1");
        tpl.set("headrownum", "2");
        tpl.set("matchtype", "1");
        DynamicObject entry = tpl.getDynamicObjectCollection("impfieldrelent").addNew();
        entry.set("excelfield", excelField);
        entry.set("impfield", ids.get(field + "1"));
        entry.set("impbasedataid", baseData == null ? 0L : ids.get(baseData + "null"));
        DataStore.get().save(tpl);
        return tpl;
    }

    @Test
    void headerRowsAreMappedToTheFieldsOfTheMatchType() throws IOException {
        FormView view = mapped();
        assertEquals(HORIZON_MAPPING, relations(view));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) controlData(view).get("columns");
        // Top-level columns come from the first header row; the merged pension header holds two
        // children from the second row.
        assertEquals(List.of("工号", "姓名", "养老保险", "医疗保险"), columns.stream().map(c -> c.get("name")).collect(Collectors.toList()));
        assertEquals(2, ((List<?>) columns.get(2).get("children")).size());
        assertTrue(view.getState().isVisible("flexpanelapcolrlsset"));
        assertFalse(view.getState().isVisible("emptytipflex"));

        // Changing the start row asks first. Answering Yes re-reads the header from row 9, which
        // maps nothing, so the control is told to clear and the empty tip shows.
        Host.setValue(view, "headstartrow", "9");
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals(Boolean.TRUE, controlData(view).get("clear"));
        assertTrue(view.getState().isVisible("emptytipflex"));
        assertEquals(List.of(), relations(view));
    }

    @Test
    void repeatedHeaderNamesGiveATipAndPutTheSettingsBack() throws IOException {
        FormView view = mapped();
        // Starting at row 2 pairs the second header row with a data row, giving paths such as
        // "缴费基数/8000" that repeat. The form tips, restores start row 1 and keeps the old mapping.
        Host.setValue(view, "headstartrow", "2");
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals("tip: 表头“缴费基数/8000”重复，请修改表头设置。", view.getState().lastNotification());
        assertEquals("1", view.getModel().getValue("headstartrow"));
        assertEquals(HORIZON_MAPPING, relations(view));
    }

    @Test
    void theControlSetsAndClearsAColumnsFields() throws IOException {
        FormView view = mapped();
        // colKey is the column index as a string. Empty newValues clears column 0 (工号), and column
        // 1 (姓名) then gets the 工号 field plus an empty entry, which leaves five relations with
        // 姓名>工号 first.
        Host.customEvent(view, "customentityfield", "onColumnValueChanged", "{\"colKey\":\"0\",\"newValues\":[]}");
        Host.customEvent(view, "customentityfield", "onColumnValueChanged",
            "{\"colKey\":\"1\",\"newValues\":[\"" + ids.get("工号1") + "\",\"\"]}");
        assertEquals("姓名>工号", relations(view).get(0));
        assertEquals(5, relations(view).size());
        // The control reports a grouping check failure through showValidationTip, and the form
        // turns it into the tip checked below.
        Host.customEvent(view, "customentityfield", "showValidationTip", "{\"tipType\":\"GROUP_CHECK_FAIL\"}");
        assertEquals("tip: 非险种项目、险种属性列不可映射多个。", view.getState().lastNotification());
    }

    @Test
    void headerChangesAskFirstAndASheetChangeResetsWithoutAsking() throws IOException {
        FormView view = mapped();
        // A No answer puts the header value or match type back and keeps the mapping.
        Host.setValue(view, "headrownum", "3");
        Host.answer(view, MessageBoxResult.No);
        assertEquals("2", view.getModel().getValue("headrownum"));
        Host.setValue(view, "matchtype", "2");
        Host.answer(view, MessageBoxResult.No);
        assertEquals("1", view.getModel().getValue("matchtype"));
        assertEquals(HORIZON_MAPPING, relations(view));

        // Under match type 2 only the type-2 fields 工号 and 缴费基数 map, with no base data attached.
        Host.setValue(view, "matchtype", "2");
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals(List.of("工号>工号", "养老保险/缴费基数>缴费基数", "医疗保险/缴费基数>缴费基数"), relations(view));

        // A sheet change resets the header, match type and import type with no confirmation, and
        // leaves the model unchanged.
        Host.setValue(view, "sheet", "Sheet2");
        assertNull(view.getState().getConfirmMessage());
        assertEquals("", view.getModel().getValue("headstartrow"));
        assertEquals("1", view.getModel().getValue("matchtype"));
        assertEquals("add", view.getModel().getValue("importtype"));
        assertFalse(view.getModel().getDataChanged());
        assertEquals(Boolean.TRUE, controlData(view).get("clear"));
    }

    @Test
    void aTemplateFillsTheSettingsAndSeedsTheMapping() throws IOException {
        // Both templates map a column to 工号; A maps 姓名, B maps 工号.
        DynamicObject first = template("A", 1L, "姓名", "工号", null);
        DynamicObject second = template("B", 1L, "工号", "工号", null);
        FormView view = withSheet();
        // Picking preimporttpl switches importtype to choice and copies A's header settings. A's
        // single row shows as 姓名>工号 at index 1, while the later columns still map as in
        // HORIZON_MAPPING.
        Host.setValue(view, "preimporttpl", first.getPkValue());
        assertEquals("choice", view.getModel().getValue("importtype"));
        assertEquals("2", view.getModel().getValue("headrownum"));
        assertEquals("姓名>工号", relations(view).get(1));
        assertEquals(HORIZON_MAPPING.subList(2, 6), relations(view).subList(2, 6));
        assertTrue(view.getState().isVisible("deletetpl"));

        // Switching importtpl asks first, and No keeps template A.
        Host.setValue(view, "importtpl", second.getPkValue());
        Host.answer(view, MessageBoxResult.No);
        assertEquals("A", view.getModel().getValue("importtpl.name"));

        // Returning to add and confirming drops the template and empties the header settings and
        // the mapping.
        Host.setValue(view, "importtype", "add");
        Host.answer(view, MessageBoxResult.Yes);
        assertNull(view.getModel().getValue("importtpl"));
        assertEquals("", view.getModel().getValue("headstartrow"));
        assertEquals(List.of(), relations(view));
    }

    @Test
    void savingATemplateAsksItsNameThenSavesACopyOrUpdates() throws IOException {
        FormView view = mapped();
        // savetpl opens a naming dialog, which refuses an empty name itself.
        Host.invoke(view, "savetpl");
        FormView dialog = Host.openShown(view);
        Host.setValue(dialog, "name", "");
        Host.click(dialog, "btnok");
        assertEquals("error: 模板名称不能为空。", dialog.getState().lastNotification());
        Host.setValue(dialog, "name", "横向模板");
        Host.click(dialog, "btnok");
        assertEquals("success: 另存为“横向模板”成功。", view.getState().lastNotification());
        List<DynamicObject> saved = DataStore.get().query("hsbs_bizdataimp");
        assertEquals(1, saved.size());
        // Each saved row is matched to a HORIZON_MAPPING entry by its excel column, so the rows
        // must be stored in mapping order.
        assertEquals(HORIZON_MAPPING, saved.get(0).getDynamicObjectCollection("impfieldrelent").stream()
            .map(r -> r.getString("excelfield")).map(f -> HORIZON_MAPPING.stream().filter(m -> m.startsWith(f + ">")).findFirst().get())
            .collect(Collectors.toList()));
        assertEquals(saved.get(0).getPkValue(), view.getModel().getValue("importtpl.id"));
        assertEquals(RequestContext.get().getCurrUserId(), saved.get(0).getLong("creator"));
        assertFalse(view.getModel().getDataChanged());
        assertTrue(view.getState().isVisible("deletetpl"));

        // With the template now selected, a second save updates it in place, and the store still
        // holds one template.
        Host.invoke(view, "savetpl");
        Host.click(Host.openShown(view), "btnok");
        assertEquals("success: “横向模板”更新成功。", view.getState().lastNotification());
        assertEquals(1, DataStore.get().query("hsbs_bizdataimp").size());

        // Without a header start row the name is still asked, but the save fails and the dialog is
        // shown again with the entered name kept, making two shown forms.
        FormView unset = withSheet();
        Host.invoke(unset, "savetpl");
        FormView named = Host.openShown(unset);
        Host.setValue(named, "name", "空模板");
        Host.click(named, "btnok");
        assertTrue(unset.getState().getNotifications().contains("result: savetpl failed: 请填写“表头起始行”。"));
        assertEquals(2, unset.getState().getShownForms().size());
        assertEquals("空模板", unset.getState().lastShownForm().getCustomParam("name"));
    }

    @Test
    void aNewTemplateUnderAnotherTemplatesNameIsRefusedAndTheNameAskedAgain() throws IOException {
        // A already exists, so saving a new template as A fails, the dialog reopens with A and the
        // store keeps only the first template.
        template("A", 1L, "姓名", "工号", null);
        FormView view = mapped();
        Host.invoke(view, "savetpl");
        FormView dialog = Host.openShown(view);
        Host.setValue(dialog, "name", "A");
        Host.click(dialog, "btnok");

        assertTrue(view.getState().getNotifications().contains("result: savetpl failed: “模板名称”为“A”的数据已存在。"));
        assertEquals(2, view.getState().getShownForms().size());
        assertEquals("A", view.getState().lastShownForm().getCustomParam("name"));
        assertEquals(1, DataStore.get().query("hsbs_bizdataimp").size());
    }

    @Test
    void deletingTheSelectedTemplateAsksThenClearsIt() throws IOException {
        DynamicObject tpl = template("A", 1L, "姓名", "工号", null);
        FormView view = withSheet();
        Host.setValue(view, "preimporttpl", tpl.getPkValue());
        // Delete asks first, and the template stays stored until Yes is answered. After that both
        // pickers, the header rows and the delete button are reset.
        Host.invoke(view, "deletetpl");
        assertEquals(1, DataStore.get().query("hsbs_bizdataimp").size());
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals("success: 删除成功。", view.getState().lastNotification());
        assertEquals(0, DataStore.get().query("hsbs_bizdataimp").size());
        assertNull(view.getModel().getValue("importtpl"));
        assertNull(view.getModel().getValue("preimporttpl"));
        assertEquals("", view.getModel().getValue("headrownum"));
        assertFalse(view.getState().isVisible("deletetpl"));
    }

    @Test
    void theSampleLinksDownloadTheSampleWorkbooks() throws IOException {
        FormView view = Host.open("hsbs_bizdataimp", Map.of());
        // Each sample link adds one client action whose second element is a temp-file cache URL.
        // The bytes behind each URL equal the matching classpath sample.
        Host.click(view, "horizonlab");
        Host.click(view, "longap");
        List<Object[]> actions = view.getState().getClientActions();
        assertEquals(2, actions.size());
        String horizonUrl = (String) actions.get(0)[1];
        assertTrue(URLDecoder.decode(horizonUrl, StandardCharsets.UTF_8).endsWith("name=【示例】导入模板_横向结构.xlsx"));
        assertArrayEquals(resource(HORIZON), CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(horizonUrl).readAllBytes());
        assertArrayEquals(resource("bizimporttemplate/biz_import_long_file.xlsx"),
            CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream((String) actions.get(1)[1]).readAllBytes());
    }

    @Test
    void thePickersListOnlyTemplatesTheDataRuleAllows() throws IOException {
        long user = RequestContext.get().getCurrUserId();
        template("mine", user, "姓名", "工号", null);
        template("other", user + 1, "姓名", "工号", null);
        FormView view = Host.open("hsbs_bizdataimp", Map.of());
        // With no data rule, both templates appear in the importtpl picker.
        assertEquals(2, Host.f7(view, "importtpl").size());
        // The rule filters on creator equal to the current user, so each picker then lists only
        // "mine".
        PermissionServiceHelper.setDataRule(user, "/UHMBBGZQ65X", "hsas_sidataimp", "47150e89000000ac", new QFilter("creator", "=", user));
        for (String picker : List.of("importtpl", "preimporttpl")) {
            List<String> listed = new ArrayList<>();
            Host.f7(view, picker).forEach(t -> listed.add(t.getString("name")));
            assertEquals(List.of("mine"), listed);
        }
    }
}
