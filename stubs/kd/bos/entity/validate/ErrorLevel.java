/* Stand-in for the platform's level of a validation message. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
