/*
 * Background Runnable that reads the uploaded workbook from the attachment service and turns each
 * non-empty data row into target-entity records using the context's column mappings. It saves
 * those records batch by batch through the configured operation and publishes progress to the
 * task-info cache under the task id. Conversion errors and save failures are collected per row, in
 * row order. When any exist, a copy of the workbook with a result column is uploaded and its
 * address is stored. Both the success and the failure path end in the finished state, and the
 * floating background task is completed in finally.
 */
package kd.swc.hsbp.business.customimport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.customimport.FieldMetaCacheHelper.FieldMeta;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import kd.swc.hsbp.business.customimport.model.ImportContext;
import kd.swc.hsbp.business.customimport.model.ImportContext.ColumnMapping;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 业务数据导入后台任务
 * <p>
 * 从附件服务读取上传的文件，按列映射把每个数据行转为目标实体的记录（按基础资料区分的映射每个基础资料一条），
 * 按批逐行以导入操作保存，并在任务状态中记录进度；失败行各自的原因写入文件副本的导入结果列。
 * </p>
 */
public class BizDataImportTask implements Runnable {

    private static final Log log = LogFactory.getLog(BizDataImportTask.class);

    /**
     * Request context of the submitting call; it is bound to the worker thread at the start of
     * run.
     */
    private final RequestContext requestContext;
    private final ImportContext context;

    public BizDataImportTask(RequestContext requestContext, ImportContext context) {
        this.requestContext = requestContext;
        this.context = context;
    }

    @Override
    public void run() {
        // Binds before any file or data call, so those calls on this worker thread run under the
        // submitting request's context.
        RequestContextThreadBinder.bind(requestContext);
        // Try-with-resources closes both the stream and the workbook. The workbook stays open
        // while importSheet edits it in memory and writes the error copy.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(context.getServerUrl());
             Workbook workbook = WorkbookFactory.create(in)) {
            String errDataUrl = importSheet(workbook);
            update(info -> {
                info.setErrDataUrl(errDataUrl);
                return finish(info);
            });
        } catch (Exception e) {
            log.error("BizDataImportTask: 导入异常, taskId={}", context.getTaskId(), e);
            update(info -> {
                info.setMessage("error");
                return finish(info);
            });
        } finally {
            // Runs on success and on failure, so the floating background task is completed
            // whenever an id was given.
            if (context.getFloatingTaskId() != null) {
                HRBackgroundTaskHelper.getInstance().completeBaskgroundTask(context.getFloatingTaskId());
            }
        }
    }

    /**
     * Status 2 with 100% is the terminal state that both branches of run write; endTime is the
     * moment of completion.
     */
    private static BizImpTaskInfo finish(BizImpTaskInfo info) {
        info.setStatus(2);
        info.setEndTime(new Date());
        info.setPercentage(100);
        return info;
    }

    /**
     * Every progress change goes through ImportLockManager under the task id; the updater edits
     * the cached info and returns the instance to store.
     */
    private void update(UnaryOperator<BizImpTaskInfo> updater) {
        ImportLockManager.updateBizImpTaskInfoCache(context.getTaskId(), updater);
    }

    /**
     * 导入数据行，返回失败行文件的地址，没有失败行时为 null
     */
    private String importSheet(Workbook workbook) throws IOException {
        Sheet sheet = workbook.getSheetAt(context.getSheetIndex());
        // Found first so that the result column's cells are ignored when deciding whether a data
        // row is empty; otherwise a row holding only result text would count as data.
        int resultCol = resultColumn(sheet);
        List<Row> rows = new ArrayList<>();
        // Data starts right after the header rows. headStartRow is 1-based, so headStartRow 2 with
        // headRowNum 3 gives 0-based data row 4, which is Excel row 5.
        for (int r = context.getHeadStartRow() - 1 + context.getHeadRowNum(); r <= sheet.getLastRowNum(); r++) {
            Map<Integer, String> texts = ExcelReadHelper.rowTexts(sheet.getRow(r));
            // Removing key -1 when there is no result column changes nothing.
            texts.remove(resultCol);
            if (!texts.isEmpty()) {
                rows.add(sheet.getRow(r));
            }
        }
        int total = rows.size();
        update(info -> {
            info.setTotalRows(total);
            info.setWaitDealRows(total);
            return info;
        });
        Map<Row, String> errors = new LinkedHashMap<>();
        // Batches of batchSize rows. For example, 250 rows with size 100 give the slices 0–100,
        // 100–200 and 200–250, and done is the number of rows processed after each slice.
        for (int from = 0; from < total; from += context.getBatchSize()) {
            int done = Math.min(total, from + context.getBatchSize());
            Map<Row, List<DynamicObject>> records = new LinkedHashMap<>();
            for (Row row : rows.subList(from, done)) {
                try {
                    // A conversion error records that row's message, and the row is not sent to
                    // save. Exceptions of any other type abort the whole task through run's catch.
                    records.put(row, toRecords(row));
                } catch (KDBizException e) {
                    errors.put(row, e.getMessage());
                }
            }
            save(records, errors);
            // errors holds every failure so far across batches, so failRows is cumulative;
            // resolveRows adds only the rows converted in this batch.
            int failed = errors.size();
            update(info -> {
                info.setResolveRows(info.getResolveRows() + records.size());
                info.setDealRows(done);
                info.setFailRows(failed);
                info.setWaitDealRows(total - done);
                // Capped at 99 so that 100 is only reached through finish; 50 of 120 rows gives
                // 41. total is never zero here, because the loop runs only when total > 0.
                info.setPercentage(Math.min(99, done * 100 / total));
                return info;
            });
        }
        return errors.isEmpty() ? null : writeErrorFile(workbook, sheet, rows, errors, resultCol);
    }

    /**
     * 表头行中导入结果列的下标，没有时为 -1
     */
    private int resultColumn(Sheet sheet) {
        // Scans only the header rows, and only when the context says the file has a result column.
        // The column of a cell whose text equals the localized title is returned.
        for (int r = context.getHeadStartRow() - 1; context.isHasImportResultCol() && r < context.getHeadStartRow() - 1 + context.getHeadRowNum(); r++) {
            for (Map.Entry<Integer, String> cell : ExcelReadHelper.rowTexts(sheet.getRow(r)).entrySet()) {
                if (ExcelReadHelper.importResultTitle().equals(cell.getValue())) {
                    return cell.getKey();
                }
            }
        }
        return -1;
    }

    /**
     * 行转为记录：未按基础资料区分的列值进入每条记录；有按基础资料区分的映射时，行中填了值的每个基础资料一条记录
     */
    private List<DynamicObject> toRecords(Row row) {
        // common collects values from mappings without a base-data id; perBaseData groups the
        // other values by base-data id, in the order they are first seen.
        Map<String, Object> common = new LinkedHashMap<>();
        Map<Long, Map<String, Object>> perBaseData = new LinkedHashMap<>();
        boolean qualified = false;
        for (ColumnMapping mapping : context.getColumnMappings()) {
            // Set by any qualified mapping even when its cell is blank. A row whose qualified
            // cells are all blank therefore yields no records and is skipped at save without
            // failing.
            qualified |= mapping.getBaseDataId() != null;
            Cell cell = row.getCell(mapping.getColIndex());
            // A blank cell leaves the field unset and is never converted, so it cannot cause a
            // format error.
            if (ExcelReadHelper.cellText(cell).isEmpty()) {
                continue;
            }
            FieldMeta meta = mapping.getFieldMeta();
            Object value = convert(cell, meta);
            if (mapping.getBaseDataId() == null) {
                common.put(meta.getProperty().getName(), value);
                continue;
            }
            Map<String, Object> values = perBaseData.computeIfAbsent(mapping.getBaseDataId(), id -> new LinkedHashMap<>());
            values.put(meta.getProperty().getName(), value);
            // Also writes the base-data id into the entity's base-data field, so each record
            // carries the base data it belongs to.
            if (meta.getBaseDataProperty() != null) {
                values.put(meta.getBaseDataProperty().getName(), mapping.getBaseDataId());
            }
        }
        // Without qualified mappings the row gives exactly one record with only the common values.
        // Two base-data ids with filled cells give two records, each with the common values plus
        // its own.
        List<Map<String, Object>> valueSets = qualified ? new ArrayList<>(perBaseData.values()) : List.of(Map.of());
        List<DynamicObject> records = new ArrayList<>(valueSets.size());
        for (Map<String, Object> values : valueSets) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(context.getTargetEntity());
            // Common values are applied first, so a same-named value from a base-data group
            // overrides them.
            common.forEach(record::set);
            values.forEach(record::set);
            records.add(record);
        }
        return records;
    }

    /**
     * 单元格值转为字段类型的值，格式不对或基础资料不存在时抛出业务异常
     */
    private Object convert(Cell cell, FieldMeta meta) {
        DynamicProperty property = meta.getProperty();
        String text = ExcelReadHelper.cellText(cell);
        // Numeric cells are read by their value rather than the displayed text, so number and date
        // display formats do not matter.
        boolean numeric = cell.getCellType() == CellType.NUMERIC;
        try {
            switch (property.getKind()) {
                case "integer":
                case "long":
                case "decimal":
                    // Integer and long kinds also produce a BigDecimal. Commas are removed from
                    // text, so "1,234.5" becomes 1234.5.
                    return numeric ? BigDecimal.valueOf(cell.getNumericCellValue()) : new BigDecimal(text.replace(",", ""));
                case "date":
                    // Text must match one of the two patterns with strict, non-lenient parsing, so
                    // an out-of-range month or day is rejected.
                    return numeric ? cell.getDateCellValue() : DateUtils.parseDateStrictly(text, "yyyy-MM-dd", "yyyy/MM/dd");
                case "boolean":
                    // Only "是" or a case-insensitive "true" gives true; any other text gives false
                    // instead of an error.
                    return "是".equals(text) || Boolean.parseBoolean(text);
                case "combo":
                    // The text may match either an item's key or its value, and the key is stored.
                    // No match throws NumberFormatException, which leads to the shared error
                    // message below.
                    return property.getComboItems().entrySet().stream()
                            .filter(item -> text.equals(item.getKey()) || text.equals(item.getValue()))
                            .map(Map.Entry::getKey).findFirst().orElseThrow(NumberFormatException::new);
                case "basedata":
                    return findBaseData(property, meta.getName(), text);
                default:
                    return text;
            }
        } catch (NumberFormatException | ParseException e) {
            throw new KDBizException(ResManager.loadKDString("“{0}”的值“{1}”不正确。", "BizDataImportTask_0",
                    "swc-hsbp-business", meta.getName(), text));
        }
    }

    /**
     * 基础资料id：先按扩展登记的字段映射，再按编码，最后按名称查找
     */
    private Object findBaseData(DynamicProperty property, String fieldName, String text) {
        // Values registered by an extension for this field take priority over any lookup.
        Long mapped = context.getFieldMapping(property.getName()).get(text);
        if (mapped != null) {
            return mapped;
        }
        // Number is tried before name, with a separate load of the referenced entity for each. The
        // first match's primary key is used, even if several records share the text.
        for (String key : new String[]{"number", "name"}) {
            DynamicObject[] found = BusinessDataServiceHelper.load(property.getRefEntity(), "id",
                    new QFilter[]{new QFilter(key, "=", text)});
            if (found.length > 0) {
                return found[0].getPkValue();
            }
        }
        throw new KDBizException(ResManager.loadKDString("“{0}”中没有编码或名称为“{1}”的数据。", "BizDataImportTask_1",
                "swc-hsbp-business", fieldName, text));
    }

    /**
     * 以导入操作逐行保存一批记录；有记录未保存的行记为失败，原因为该行操作结果的消息
     */
    private void save(Map<Row, List<DynamicObject>> records, Map<Row, String> errors) {
        OperationServiceImpl service = new OperationServiceImpl();
        records.forEach((row, objs) -> {
            // Rows whose qualified cells were all blank have no records; they are neither saved
            // nor counted as failed.
            if (objs.isEmpty()) {
                return;
            }
            // All records of one row go into a single operation call, so one row's failure does
            // not mark the other rows of the batch.
            OperationResult result = service.localInvokeOperation(context.getOpKey(),
                    objs.toArray(new DynamicObject[0]), OperateOption.create());
            Set<Object> saved = new HashSet<>(result.getSuccessPkIds());
            // A row fails unless the primary key of every one of its records is among the success
            // ids; the whole result message becomes the reason.
            if (!objs.stream().allMatch(obj -> saved.contains(obj.getPkValue()))) {
                errors.put(row, result.getMessage());
            }
        });
    }

    /**
     * 把失败原因写入文件副本的导入结果列（没有时在表头各行最后一列之后加一列），保存到附件服务，返回其地址
     */
    private String writeErrorFile(Workbook workbook, Sheet sheet, List<Row> rows, Map<Row, String> errors,
                                  int resultCol) throws IOException {
        String title = ExcelReadHelper.importResultTitle();
        int col = resultCol;
        // With no existing result column, it is placed after the widest header row. Header rows
        // ending at 8 and 10 cells put it at index 10, since getLastCellNum is one past the last
        // index.
        if (col < 0) {
            Row headRow = sheet.getRow(context.getHeadStartRow() - 1);
            for (int r = headRow.getRowNum(); r < headRow.getRowNum() + context.getHeadRowNum(); r++) {
                col = Math.max(col, sheet.getRow(r) == null ? 0 : sheet.getRow(r).getLastCellNum());
            }
            headRow.createCell(col).setCellValue(title);
        }
        // Every data row gets a cell, blank for rows that succeeded, which overwrites any earlier
        // text in that column of the copy.
        for (Row row : rows) {
            row.createCell(col).setCellValue(errors.getOrDefault(row, ""));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // Stored under a folder named by the task id, with the file name prefixed by the localized
        // title.
        String fileName = title + "_" + context.getFileName();
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName,
                "/hsbs/bizdataimp/" + context.getTaskId() + "/" + fileName, new ByteArrayInputStream(out.toByteArray())));
    }
}
