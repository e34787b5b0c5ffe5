/*
 * Holds one validation outcome. failed() can only set the flag, never clear it, and isFailed
 * reports it only at Error level, so a failed result at any other level still passes.
 */
package kd.swc.hsbp.business.imports;

import kd.bos.entity.validate.ErrorLevel;

/**
 * 导入校验结果：标记为失败且级别为错误时，校验不通过
 */
public class ValidateResults {

    private final ErrorLevel errorLevel;
    private boolean failed;

    public ValidateResults(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void failed() {
        this.failed = true;
    }

    public boolean isFailed() {
        return failed && errorLevel == ErrorLevel.Error;
    }
}
