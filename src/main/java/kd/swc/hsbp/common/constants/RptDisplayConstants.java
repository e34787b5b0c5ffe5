package kd.swc.hsbp.common.constants;

/**
 * 报表展示方案常量
 */
public interface RptDisplayConstants {
}
