// Stand-in for the platform's short-link record: the short (safe) URL and the long URL it stands for.
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;

public class SafeUrlDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String safeUrl;

    private String originUrl;

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
