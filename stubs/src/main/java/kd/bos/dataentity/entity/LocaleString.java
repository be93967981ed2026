// Stand-in for the platform's multi-language text value.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private final String value;

    /**
     * In this stub one text stands for every language, whereas the platform's multi-language text
     * keeps one per language.
     */
    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
