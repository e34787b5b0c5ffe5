/* Stand-in for the platform's stored multilingual value of a multilingual text field. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String localeValue) {
        super(localeValue);
    }
}
