/*
 * Result of a check: passed until a check fails, the messages to show, how to show them
 * (noteType 0 one message, 1 a list, 2 ask to confirm) and an optional call-back with its
 * parameters.
 */
package kd.hrmp.bes.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.fun.KdBiFunction;

public class CheckValidateMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts true, so a result no check has touched counts as passed. A failing check sets it to
     * false.
     */
    private boolean pass = true;

    /**
     * Defaults to 0, the single-message style.
     */
    private int noteType;

    /**
     * Starts as an empty list so checks can add messages through getMsgList with no null check.
     * setMsgList stores the given list itself, null included.
     */
    private List<String> msgList = new ArrayList<>(10);

    /**
     * Null unless a check sets one. It takes a DynamicObject and a map of the same type as
     * callBackFunParam.
     */
    private KdBiFunction<DynamicObject, Map<String, Object>, Object> callBackFun;

    private Map<String, Object> callBackFunParam;

    public boolean getPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }

    public KdBiFunction<DynamicObject, Map<String, Object>, Object> getCallBackFun() {
        return callBackFun;
    }

    public void setCallBackFun(KdBiFunction<DynamicObject, Map<String, Object>, Object> callBackFun) {
        this.callBackFun = callBackFun;
    }

    public Map<String, Object> getCallBackFunParam() {
        return callBackFunParam;
    }

    public void setCallBackFunParam(Map<String, Object> callBackFunParam) {
        this.callBackFunParam = callBackFunParam;
    }

    @Override
    public String toString() {
        // callBackFun is left out, so the text shows only the call-back's parameters.
        return "CheckValidateMsg{" +
                "pass=" + pass +
                ", noteType=" + noteType +
                ", msgList=" + msgList +
                ", callBackFunParam=" + callBackFunParam +
                '}';
    }
}
