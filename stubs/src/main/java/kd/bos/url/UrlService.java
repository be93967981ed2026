// Stand-in for the platform's URL service: the domain context address is a setting, the system
// property "kd.bos.url.domainContextUrl" (e.g. https://host/ierp/); null when unset.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.bos.url.domainContextUrl");
    }
}
