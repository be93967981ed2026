// Stand-in for the platform's operation log record: application, entity, operation, status,
// keyword and description (multi-language texts kept as their text).
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String bizAppID;

    private String bizObjID;

    private String opKey;

    private String opName;

    private String status;

    private String keyWord;

    private String opDescription;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        setOpName(opKey, opName == null ? null : opName.loadKDString());
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /** The description's text, formatted with the arguments when there are any. */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        String text = opDesc == null ? null : opDesc.loadKDString();
        this.opDescription = text == null || args == null || args.length == 0 ? text : String.format(text, (Object[]) args);
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public String getStatus() {
        return status;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getOpDescription() {
        return opDescription;
    }
}
