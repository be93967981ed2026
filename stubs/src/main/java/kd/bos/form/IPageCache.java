// Stand-in for the platform's page cache: text values by key for one page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
