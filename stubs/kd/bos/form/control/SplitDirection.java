/* Stand-in for the platform's panels of a split container. */
package kd.bos.form.control;

public enum SplitDirection {
    left, right, up, down
}
