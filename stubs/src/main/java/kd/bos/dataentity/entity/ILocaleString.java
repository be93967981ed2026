// Stand-in for the platform's multi-language text: one text for the current language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
