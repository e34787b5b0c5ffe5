/*
 * Drives the report display-scheme editor, backed by SalaryRptDisplayPlugin, against the in-memory
 * DataStore. Each test stores schemes, opens the form for one report, and then acts as the user:
 * clicking nodes and buttons, answering confirms and returning data from child forms. It asserts
 * on the scheme tree, the field tree, the entry's columns, the stored records and the
 * notifications. Schemes and EXTRA are static state, so clear() resets both before every test.
 */
package kd.swc.hsbp.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import standin.DataStore;
import standin.Host;

class AbstractRptDisplayFormPluginTest {

    /**
     * FORM is both the page that opens and the entity that schemes are stored under; RPT is the
     * report those schemes belong to; E is the entry with one row per report column.
     */
    private static final String FORM = "test_rptdisplay";
    private static final String RPT = "test_salaryrpt";
    private static final String E = "entryentity";

    @BeforeEach
    void clear() {
        DataStore.get().clear();
        // EXTRA adds roots to the field tree, so anything a test leaves in it would show up in the
        // next test's tree.
        SalaryRptDisplayPlugin.EXTRA.clear();
    }

    /** A stored scheme with a column per field value. */
    private static String scheme(String name, long creator, String report, boolean shared, boolean dflt, String... fields) {
        // Stores one scheme and returns its key as a string, the form in which tree node ids and
        // pk() report it.
        DynamicObject scheme = DataStore.newRecord(FORM);
        scheme.set("name", name);
        scheme.set("creator", creator);
        scheme.set("reportformid", report);
        scheme.set("sharescheme", shared);
        scheme.set("defaultscheme", dflt);
        for (String field : fields) {
            DynamicObject row = scheme.getDynamicObjectCollection(E).addNew();
            // seq is read after addNew, so rows number 1, 2, 3… in the order the fields are given.
            row.set("seq", scheme.getDynamicObjectCollection(E).size());
            row.set("fieldvalue", field);
            row.set("fieldname", field);
            row.set("displayname", field);
        }
        return String.valueOf(DataStore.get().save(scheme));
    }

    private static String mine(String name, String... fields) {
        // Creator 1 is the user the page lists schemes for; creator 2's private schemes and other
        // reports' schemes stay out of the tree.
        return scheme(name, 1L, RPT, false, false, fields);
    }

    private static BaseView open() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM);
        // The page lists and imports only schemes whose reportformid matches this parameter.
        parameter.setCustomParam("reportformid", RPT);
        return Host.open(parameter);
    }

    private static TreeView tree(FormView view, String key) {
        return view.getControl(key);
    }

    private static List<String> nodeIds(FormView view, String key) {
        // Returns only top-level node ids; children are left out.
        return tree(view, key).getNodes().stream().map(TreeNode::getId).toList();
    }

    private static String name(FormView view) {
        return String.valueOf(view.getModel().getValue("name"));
    }

    private static List<Object> column(FormView view, String field) {
        return view.getModel().getEntryEntity(E).stream().map(r -> r.get(field)).toList();
    }

    private static String pk(FormView view) {
        // pk reads the key from the show parameter, which the page moves to the scheme it
        // currently shows.
        return String.valueOf(((BaseShowParameter) view.getFormShowParameter()).getPkId());
    }

    private static void add(BaseView view, String name) {
        // flexadd opens the info form; returning a name and description from it creates the scheme
        // and makes it current.
        Host.click(view, "flexadd");
        Host.returnData(Host.openShown(view), Map.of("name", name, "schemedesc", ""));
    }

    @Test
    void openingListsTheUsersSchemesOfThisReportAndLoadsTheFirst() {
        String a = mine("A");
        String b = mine("B");
        scheme("他人", 2L, RPT, false, false);
        scheme("别的报表", 1L, "other", false, false);

        BaseView view = open();

        // Nodes keep creation order, and only creator 1's schemes of RPT are listed.
        assertEquals(List.of(a, b), nodeIds(view, "schmtreeview"));
        assertEquals("A", name(view));
        assertEquals(a, tree(view, "schmtreeview").getFocusNodeId());
        // A stores no fields, yet its columns are empname (marked default in the tree) and rownum
        // (the plugin's default column).
        assertEquals(List.of("empname", "rownum"), column(view, "fieldvalue"));
    }

    @Test
    void withNoSchemeThePageIsClearedAndThePromptOpensAddOrImport() {
        // Each option needs a fresh page, because the prompt shows only when the page opens with
        // no scheme.
        for (String option : List.of("add", "import")) {
            BaseView view = open();
            assertTrue(nodeIds(view, "schmtreeview").isEmpty());
            assertTrue(nodeIds(view, "treeviewap").isEmpty());
            assertEquals("hsbp_rptconfirm", view.getState().lastShownForm().getFormId());

            Host.returnData(Host.openShown(view), Map.of("option", option));

            assertEquals("add".equals(option) ? "hsbp_rptdisplayinfo" : "bos_listf7", view.getState().lastShownForm().getFormId());
        }
    }

    @Test
    void switchingSchemesAsksFirstWhenThePageChanged() {
        String a = mine("A", "empname", "rownum");
        String b = mine("B", "empname", "rownum");
        BaseView view = open();
        Host.clickNode(view, "schmtreeview", b);
        assertEquals("B", name(view));

        // Editing one display name marks the page changed: Cancel keeps B shown and focused, and
        // Yes drops the edit and switches.
        Host.setValue(view, "displayname", "姓名", 0);
        Host.clickNode(view, "schmtreeview", a);
        Host.answer(view, MessageBoxResult.Cancel);
        assertEquals("B", name(view));
        assertEquals(b, tree(view, "schmtreeview").getFocusNodeId());

        Host.clickNode(view, "schmtreeview", a);
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals("A", name(view));
    }

    @Test
    void leavingANeverSavedNewSchemeDropsIt() {
        String a = mine("A", "empname", "rownum");
        BaseView view = open();
        add(view, "新方案");
        String added = pk(view);
        assertEquals("新方案", name(view));
        assertEquals(List.of(a, added), nodeIds(view, "schmtreeview"));

        Host.clickNode(view, "schmtreeview", a);
        // Answering Yes when leaving a scheme that was added but never saved deletes its record
        // and its node.
        Host.answer(view, MessageBoxResult.Yes);

        assertNull(DataStore.get().load(FORM, added));
        assertEquals(List.of(a), nodeIds(view, "schmtreeview"));
        add(view, "已保存");
        String saved = pk(view);
        Host.invoke(view, "save");
        Host.clickNode(view, "schmtreeview", a);
        // Once saved, the scheme is kept and switching away asks nothing.
        assertNull(view.getState().getConfirmMessage());
        assertEquals(List.of(a, saved), nodeIds(view, "schmtreeview"));

        add(view, "删掉");
        Host.click(view, "btndelete");
        Host.answer(view, MessageBoxResult.Yes);
        // Deleting the current scheme makes the page fall back to A.
        assertEquals(a, pk(view));
        Host.clickNode(view, "schmtreeview", saved);
        assertNull(view.getState().getConfirmMessage());
        assertEquals(List.of(a, saved), nodeIds(view, "schmtreeview"));
    }

    @Test
    void importingOverANeverSavedNewSchemeDropsItAndKeepsTheImport() {
        String shared = scheme("共享", 2L, RPT, true, false, "empname", "rownum");
        String a = mine("A", "empname", "rownum");
        BaseView view = open();
        add(view, "新方案");
        String added = pk(view);

        Host.click(view, "btnimportscheme");
        // This confirm comes from the unsaved new scheme. Yes drops it, and the import still goes
        // ahead.
        Host.answer(view, MessageBoxResult.Yes);
        returnShared(view, shared);
        String imported = pk(view);
        Host.clickNode(view, "schmtreeview", a);

        assertNull(view.getState().getConfirmMessage());
        assertNull(DataStore.get().load(FORM, added));
        assertEquals(List.of(a, imported), nodeIds(view, "schmtreeview"));
    }

    @Test
    void editCopyAndDeleteASchemeThroughTheInfoForm() {
        String a = mine("A", "empname", "rownum", "item_base");
        BaseView view = open();

        Host.click(view, "btnedit");
        FormView info = Host.openShown(view);
        assertEquals("A", info.getFormShowParameter().getCustomParam("name"));
        // The returned name renames both the tree node and the stored record at once, with no
        // separate save.
        Host.returnData(info, Map.of("name", "A2", "schemedesc", "月报"));
        assertEquals("A2", tree(view, "schmtreeview").getNodes().get(0).getText());
        assertEquals("A2", DataStore.get().load(FORM, a).getString("name"));

        Host.click(view, "btncopy");
        info = Host.openShown(view);
        // A copy proposes the current name plus "(复制)" and keeps all of the source's columns.
        assertEquals("A2(复制)", info.getFormShowParameter().getCustomParam("name"));
        Host.returnData(info, Map.of("name", "A2(复制)", "schemedesc", "月报"));
        String copy = pk(view);
        assertEquals("A2(复制)", name(view));
        assertEquals(List.of("empname", "rownum", "item_base"), column(view, "fieldvalue"));

        Host.click(view, "btndelete");
        Host.answer(view, MessageBoxResult.Yes);
        assertNull(DataStore.get().load(FORM, copy));
        assertEquals(a, pk(view));
        assertEquals(List.of(a), nodeIds(view, "schmtreeview"));
    }

    @Test
    void copyingWithUnsavedChangesAsksFirstAndOnlyYesCopies() {
        mine("A", "empname", "rownum");
        BaseView view = open();
        Host.setValue(view, "schemedesc", "改过");

        Host.click(view, "btncopy");
        assertTrue(view.getState().getConfirmMessage().startsWith("检测到您有更改内容"));
        Host.answer(view, MessageBoxResult.Cancel);
        // After Cancel no form opens. Only Yes leads on to the info form.
        assertNull(view.getState().lastShownForm());
        Host.click(view, "btncopy");
        Host.answer(view, MessageBoxResult.Yes);
        assertEquals("hsbp_rptdisplayinfo", view.getState().lastShownForm().getFormId());
        assertEquals("A(复制)", view.getState().lastShownForm().getCustomParam("name"));
    }

    @Test
    void defaultAndSharedSchemesAreNotDeleted() {
        scheme("默认", 1L, RPT, false, true, "empname", "rownum");
        String shared = scheme("共享", 1L, RPT, true, false, "empname", "rownum");
        BaseView view = open();
        // The first pass tries the default scheme, which is shown first. The click at the end of
        // the pass switches to the shared one for the second pass. Both are refused with the same
        // tip and no confirm.
        for (int i = 0; i < 2; i++) {
            Host.click(view, "btndelete");
            assertEquals("tip: 该显示方案为默认方案或共享方案，不允许删除。", view.getState().lastNotification());
            assertNull(view.getState().getConfirmMessage());
            Host.clickNode(view, "schmtreeview", shared);
        }
    }

    private static ListView pickShared(BaseView view, String shared) {
        // Called only on pages with no pending change, so no confirm comes before the list opens.
        Host.click(view, "btnimportscheme");
        return returnShared(view, shared);
    }

    /** Picks the shared scheme in the list that the page shows. */
    private static ListView returnShared(BaseView view, String shared) {
        ListView list = Host.openShown(view);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // The list row is picked by the shared scheme's key.
        picked.add(new ListSelectedRow(shared));
        Host.returnData(list, picked);
        return list;
    }

    @Test
    void importingASharedSchemeCopiesItIntoTheUsersSchemes() {
        String shared = scheme("共享", 2L, RPT, true, false, "empname", "item_base");
        scheme("别的报表", 2L, "other", true, false);
        scheme("私有", 2L, RPT, false, false);
        mine("A", "empname", "rownum");
        BaseView view = open();

        ListView list = pickShared(view, shared);

        // The list offers only shared schemes of RPT: the other report's shared scheme and the
        // private one are not offered.
        assertEquals(List.of(shared), list.getRows().stream().map(r -> r.getString("id")).toList());
        assertEquals("共享", name(view));
        // The imported copy belongs to creator 1 and is not shared, though its source was creator
        // 2's shared scheme.
        assertEquals(1L, view.getModel().getValue("creator"));
        assertFalse((Boolean) view.getModel().getValue("sharescheme"));
        // The source had empname and item_base; rownum, the default column, is appended because
        // the source lacked it.
        assertEquals(List.of("empname", "item_base", "rownum"), column(view, "fieldvalue"));
        assertEquals(2, nodeIds(view, "schmtreeview").size());
    }

    @Test
    void importingASharedSchemeWhoseNameIsTakenAsksForAnotherName() {
        String shared = scheme("A", 2L, RPT, true, false);
        mine("A", "empname", "rownum");
        BaseView view = open();

        pickShared(view, shared);
        // The name A is already used by the user's own scheme. Yes then opens the info form so the
        // import can get a new name.
        assertEquals("已存在名称为“A”的方案，是否重新命名后导入？", view.getState().getConfirmMessage());
        Host.answer(view, MessageBoxResult.Yes);
        Host.returnData(Host.openShown(view), Map.of("name", "A导入", "schemedesc", ""));

        assertEquals("A导入", name(view));
        assertEquals(2, nodeIds(view, "schmtreeview").size());
    }

    @Test
    void checkedLeavesAndItemTagsBecomeColumns() {
        // EXTRA's root comes after the two roots the plugin builds.
        SalaryRptDisplayPlugin.EXTRA.add(SalaryRptDisplayPlugin.column("hsbs_salaryitem", "薪酬项目库"));
        mine("A");
        BaseView view = open();
        assertEquals(List.of("basic", "salary", "hsbs_salaryitem"), nodeIds(view, "treeviewap"));

        Host.checkNodes(view, "treeviewap", "basic", "empname", "item_base", "item_bonus", "itemtag_fixed", "hsbs_salaryitem");
        Host.invoke(view, "do_addcolumn");

        // empname and rownum were already present. Only item_base, item_bonus and itemtag_fixed
        // are appended; the checked group node basic and the root hsbs_salaryitem add nothing.
        assertEquals(List.of("empname", "rownum", "item_base", "item_bonus", "itemtag_fixed"), column(view, "fieldvalue"));
        // The tree names this node with a disabled suffix, but the column's field name drops it.
        assertEquals("奖金", column(view, "fieldname").get(3));
        assertEquals(List.of("1", "1", "0", "0", "0"), column(view, "isdefault"));
        // Amount fields (values starting with "item") get precision 2 from getExtendFieldValue;
        // others get 0.
        assertEquals(List.of(0, 0, 2, 2, 2), column(view, "precision"));

        // Selecting rows 0 and 2 removes empname and item_base in one step.
        Host.selectEntryRows(view, E, 0, 2);
        Host.invoke(view, "do_removecolumn");
        assertEquals(List.of("rownum", "item_bonus", "itemtag_fixed"), column(view, "fieldvalue"));
    }

    @Test
    void addingWithNothingCheckedTipsAndARepeatedFieldValueBuildsNoTree() {
        mine("A");
        BaseView view = open();
        Host.invoke(view, "do_addcolumn");
        assertEquals("tip: 请先选中数据。", view.getState().lastNotification());

        // dept already sits under basic, so a second root with the same field value makes the page
        // build no tree and report an error.
        SalaryRptDisplayPlugin.EXTRA.add(SalaryRptDisplayPlugin.column("dept", "部门"));
        view = open();
        assertTrue(nodeIds(view, "treeviewap").isEmpty());
        assertTrue(view.getState().getNotifications().get(0).startsWith("error: 由于存在同名节点"));
    }

    @Test
    void columnsAreMovedSortedAndFrozen() {
        mine("A", "empname", "rownum", "c", "d");
        BaseView view = open();
        Host.selectEntryRows(view, E, 2);
        // Row 2 (c) swaps with the row above it, giving empname, c, rownum, d.
        Host.itemClick(view, "advcontoolbarap", "lblmoveup");
        assertEquals(List.of("empname", "c", "rownum", "d"), column(view, "fieldvalue"));
        Host.selectEntryRows(view, E, 3);
        Host.itemClick(view, "advcontoolbarap", "lblmovedown");
        // The last row can't move down, so the order stays as it was and a tip appears.
        assertEquals("tip: 已到达底部。", view.getState().lastNotification());

        Host.selectEntryRows(view, E, 0);
        Host.itemClick(view, "advcontoolbarap", "lblmoveto");
        // The row number is 1-based: empname at row 0 moves to the third place, giving c, rownum,
        // empname, d.
        Host.returnData(Host.openShown(view), Map.of("rownumber", 3));
        assertEquals(List.of("c", "rownum", "empname", "d"), column(view, "fieldvalue"));

        Host.itemClick(view, "advcontoolbarap", "lblsort");
        Map<String, Object> sort = new LinkedHashMap<>();
        sort.put("d", "desc");
        sort.put("c", "asc");
        Host.returnData(Host.openShown(view), sort);
        // Sort order follows the order of the map's entries: d comes first and gets sortseq 1, c
        // gets 2, and unsorted rows keep 0.
        assertEquals(List.of(2, 0, 0, 1), column(view, "sortseq"));
        assertEquals(List.of("asc", "", "", "desc"), column(view, "sorttype"));

        Host.setValue(view, "secondaryheader", "H", 0);
        Host.setValue(view, "secondaryheader", "H", 2);
        // Freezing row 1 freezes every row above it too. It clears the secondary header that row 0
        // had, and it disables that field on the frozen rows.
        Host.setValue(view, "freeze", true, 1);
        assertEquals(List.of(true, true, false, false), column(view, "freeze"));
        assertEquals(List.of("", "", "H", ""), column(view, "secondaryheader"));
        assertFalse(view.getState().isEnabled("secondaryheader#1"));
        assertTrue(view.getState().isEnabled("secondaryheader#2"));
        // Unfreezing row 0 also unfreezes row 1, since no frozen row may sit below an unfrozen
        // one.
        Host.setValue(view, "freeze", false, 0);
        assertEquals(List.of(false, false, false, false), column(view, "freeze"));
    }

    @Test
    void movesKeepTheFrozenBlockOnTop() {
        mine("A", "empname", "rownum", "c", "d");
        BaseView view = open();
        Host.setValue(view, "freeze", true, 1);

        Host.selectEntryRows(view, E, 2);
        // Moving c up into place 1 puts it inside the frozen block, so it is frozen as well.
        Host.itemClick(view, "advcontoolbarap", "lblmoveup");
        assertEquals(List.of(true, true, true, false), column(view, "freeze"));

        Host.selectEntryRows(view, E, 2);
        Host.itemClick(view, "advcontoolbarap", "lblmovedown");
        // Moving it back down unfreezes it and enables its secondary header again, now on row 3.
        assertEquals(List.of(true, true, false, false), column(view, "freeze"));
        assertTrue(view.getState().isEnabled("secondaryheader#3"));

        // An empty selection is refused with a tip.
        Host.selectEntryRows(view, E);
        Host.itemClick(view, "advcontoolbarap", "lblmoveup");
        assertEquals("tip: 请选择一条数据。", view.getState().lastNotification());
    }

    @Test
    void searchFiltersTheTreeAndStepsThroughMatchingColumns() {
        mine("A", "empname", "rownum", "item_base", "item_post");
        String b = mine("B");
        BaseView view = open();

        // Tree search keeps only the branches that hold a match: the salary root with just the
        // child item_base.
        Host.search(view, "treesearchap", "工资");
        List<TreeNode> nodes = tree(view, "treeviewap").getNodes();
        assertEquals(List.of("salary"), nodes.stream().map(TreeNode::getId).toList());
        assertEquals("item_base", nodes.get(0).getChildren().get(0).getId());
        assertEquals(1, nodes.get(0).getChildren().size());

        int[] found = new int[3];
        for (int i = 0; i < 3; i++) {
            // Repeated column searches step through the matches and wrap around. The search is
            // case-insensitive, and item_base and item_post sit at rows 2 and 3, so the steps are
            // 2, 3, then 2 again.
            Host.search(view, "columnsearchap", "ITEM");
            found[i] = view.getState().getEntrySelection(E)[0];
        }
        assertEquals(List.of(2, 3, 2), List.of(found[0], found[1], found[2]));

        // Switching schemes clears the column search key and restores the full field tree.
        Host.clickNode(view, "schmtreeview", b);
        assertEquals("", ((Search) view.getControl("columnsearchap")).getSearchKey());
        assertEquals(List.of("basic", "salary"), nodeIds(view, "treeviewap"));
    }

    @Test
    void savingADefaultSchemeAsksAndTakesTheDefaultFromTheOther() {
        String other = scheme("默认", 1L, RPT, false, true, "empname", "rownum");
        String a = mine("A", "empname", "rownum");
        BaseView view = open();
        Host.clickNode(view, "schmtreeview", a);
        Host.setValue(view, "defaultscheme", true);

        Host.invoke(view, "save");
        assertEquals("您已有默认方案，是否要取消之前的默认方案？", view.getState().getConfirmMessage());
        // Yes saves A as default and clears the flag on the other stored scheme.
        Host.answer(view, MessageBoxResult.Yes);

        assertTrue(DataStore.get().load(FORM, a).getBoolean("defaultscheme"));
        assertFalse(DataStore.get().load(FORM, other).getBoolean("defaultscheme"));
    }

    @Test
    void saveIsRefusedWithoutSchemeForBrokenHeadersAndRepeatedNames() {
        BaseView view = open();
        // With no scheme loaded, saving is refused.
        Host.invoke(view, "save");
        assertEquals("tip: 请选择方案或者新增方案后再操作。", view.getState().lastNotification());

        mine("A", "a", "b", "c");
        view = open();
        // H1 is used on rows 0 and 2 with H2 between them. Equal secondary headers must sit on
        // adjacent rows, so save is refused.
        String[] headers = {"H1", "H2", "H1"};
        for (int i = 0; i < 3; i++) {
            Host.setValue(view, "secondaryheader", headers[i], i);
        }
        Host.invoke(view, "save");
        assertEquals("tip: 相同二级表头数据排列不连续。", view.getState().lastNotification());

        Host.setValue(view, "secondaryheader", "H2", 2);
        // Once the headers are adjacent, giving row 1 the display name of row 0 is refused as a
        // duplicate.
        Host.setValue(view, "displayname", "a", 1);
        Host.invoke(view, "save");
        assertEquals("tip: 显示名称[a]重复。", view.getState().lastNotification());
    }

    @Test
    void closingWithUnsavedChangesAsksAndDropsANeverSavedNewScheme() {
        mine("A", "empname", "rownum");
        BaseView view = open();
        add(view, "新方案");
        String added = pk(view);

        Host.close(view);
        // Cancel keeps the page open. Only Yes closes it and deletes the scheme that was never
        // saved.
        Host.answer(view, MessageBoxResult.Cancel);
        assertFalse(view.getState().isClosed());
        Host.close(view);
        Host.answer(view, MessageBoxResult.Yes);

        assertTrue(view.getState().isClosed());
        assertNull(DataStore.get().load(FORM, added));
    }
}
