/*
 * Checks an evaluation task's dates. Only when autostart is "1" is the start date compared with
 * the planned end date, and the result then carries a pass flag, note type 1 and one localized
 * message. Any other autostart value returns a fresh, unfilled result.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * <h1>评估任务基本信息处理Helper</h1>
 */
public class EvalTaskBasicInfoHelper {

    public static CheckValidateMsg judgingDate(DynamicObject dynamicObject) {
        CheckValidateMsg checkValidateMsg = new CheckValidateMsg();
        String autostart = dynamicObject.getString("autostart");
        if (autostart.equals("1")) {
            Date startDate = dynamicObject.getDate("startdate");
            Date planEndDate = dynamicObject.getDate("planenddate");
            // Date.after is strict, so equal dates pass. The message is attached whether or not
            // the check passes, so callers must read the pass flag rather than the message list.
            boolean result = startDate.after(planEndDate);
            checkValidateMsg.setPass(!result);
            checkValidateMsg.setNoteType(1);
            List<String> msgList = new ArrayList<>(1);
            String message = String.format(ResManager.loadKDString("“计划结束日期”应晚于或等于“开始日期”。", "EvalTaskBasicInfoHelper_0", "hrmp-bes-business"));
            msgList.add(message);
            checkValidateMsg.setMsgList(msgList);
            return checkValidateMsg;
        } else {
            return checkValidateMsg;
        }
    }

}
