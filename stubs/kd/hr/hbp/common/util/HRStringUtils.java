/* Stand-in for the HR layer's string utilities: those of commons-lang3. */
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
