/* Stand-in for the platform's mutex helper: the mutex group of an entity's operation. */
package kd.bos.form.operate;

public class MutexHelper {

    private MutexHelper() {
    }

    /** Each operation of an entity forms its own group, named entity.operation. */
    public static String getMutexGroupId(String entityNumber, String operationKey) {
        return entityNumber + "." + operationKey;
    }
}
