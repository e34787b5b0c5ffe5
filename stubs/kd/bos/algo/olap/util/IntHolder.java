/* Stand-in for the platform's mutable int holder. */
package kd.bos.algo.olap.util;

public class IntHolder {

    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
