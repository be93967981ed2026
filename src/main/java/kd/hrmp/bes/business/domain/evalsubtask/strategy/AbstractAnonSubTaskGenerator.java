/*
 * Builds anonymous evaluation subtasks for one evaluated object, either from the content's
 * anonymous evaluator rows or from an adjustment list. The content codes anonmode, evalmainbody
 * and specificevaluator choose the branch. The inner AnonEvalSubTaskGen appends each subtask to
 * the caller's list and, on the normal path, numbers evaluators from its own counter. Every
 * subtask gets indicator entries, the base class's shared properties (which also feed the
 * consumer) and a data source code. A subtask tied to an anonymous row also gets that row's body
 * name, weight and account.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.common.utils.NumUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>
 * 匿名评估主体子任务生成
 */
public abstract class AbstractAnonSubTaskGenerator extends AbstractEvalSubTaskGenerator {

    private static final Log log = LogFactory.getLog(AbstractAnonSubTaskGenerator.class);

    /**
     * Assigned only by the adjustment constructor, so the adjust method needs an instance built
     * that way. When anonmode and evalmainbody are both 20, keys are parsed as integer evaluator
     * numbers. When anonmode is 10, keys are matched to a row's accountanon.
     */
    public Map<String, AnonEntryRow> adjustEvaluatorRowMap;
    /**
     * Rows of the content's evaluatoranonsubentry, read once at construction.
     */
    public DynamicObjectCollection evalAnonymousColl;

    public abstract List<DynamicObject> generateAdjustSubTask();

    /**
     * 构造方法
     *
     * @param evalTaskObj
     * @param content
     * @param dbData
     */
    public AbstractAnonSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        super(evalTaskObj, content, dbData);
        this.evalAnonymousColl = content.getDynamicObjectCollection("evaluatoranonsubentry");
    }


    /**
     * 构造方 调整专用
     *
     * @param evalTaskObj         评估任务
     * @param content             评估任务内容
     * @param adjustEvaluatorRowMap 调整名单
     */
    public AbstractAnonSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, Map<String, AnonEntryRow> adjustEvaluatorRowMap) {
        // No database data is passed here, so getDbData() returns null on instances built this
        // way.
        super(evalTaskObj, content, null);
        this.evalAnonymousColl = content.getDynamicObjectCollection("evaluatoranonsubentry");
        this.adjustEvaluatorRowMap = adjustEvaluatorRowMap;
    }


    /**
     * 按调整名单生成该评估对象的评估子任务
     *
     * @param subTaskList    评估子任务 收集
     * @param contentTaskNum 评估任务 序列号
     * @return 评估任务 序列号
     */
    public int getCurEvalObjEvalSubTaskListNameLessAdjust(List<DynamicObject> subTaskList, int contentTaskNum) {
        // Evaluator numbers come from the adjustment list, and each one also becomes the subtask
        // number and the name suffix, so contentTaskNum is returned unchanged. The three branches
        // exclude each other, and any other code combination adds nothing.
        DynamicObject contentObj = getContent();
        String evalMainBody = contentObj.getString("evalmainbody");
        String anonMode = contentObj.getString("anonmode");
        AnonEvalSubTaskGen anonEvalSubTaskGen = new AnonEvalSubTaskGen(subTaskList);
        // No login and bodies not split: one subtask per list entry, linked to no anonymous row,
        // so row id, weight and body name stay unset.
        if ("20".equals(anonMode) && "20".equals(evalMainBody)) {
            for (Map.Entry<String, AnonEntryRow> adjustEntry : adjustEvaluatorRowMap.entrySet()) {
                String evaluatorNumber = adjustEntry.getKey();
                anonEvalSubTaskGen.genOneAnonEvalSubTaskAdjustBase(Integer.parseInt(evaluatorNumber));
            }
        }
        if ("20".equals(anonMode) && "10".equals(evalMainBody)) {
            // Groups entries by body name so each row takes only the entries whose evalMainBody
            // equals its evalbodynameanon; entries naming no row produce nothing. E.g. entries 3
            // and 7 under body A give subtasks numbered 3 and 7 that carry row A's weight.
            Map<String, List<AnonEntryRow>> evaluatorMainBodyGroup = adjustEvaluatorRowMap.values().stream().collect(Collectors.groupingBy(row -> row.getEvalMainBody()));
            for (DynamicObject evalAnonymousObj : evalAnonymousColl) {
                String mainBodyName = evalAnonymousObj.getString("evalbodynameanon");
                List<AnonEntryRow> anonEntryRows = evaluatorMainBodyGroup.get(mainBodyName);
                if (CollectionUtils.isNotEmpty(anonEntryRows)) {
                    for (AnonEntryRow anonEntryRow : anonEntryRows) {
                        String evaluatorNumber = anonEntryRow.getEvaluatorNumber();
                        anonEvalSubTaskGen.genOneAnonEvalSubTaskAdjust(Integer.parseInt(evaluatorNumber), evalAnonymousObj);
                    }
                }
            }

        }
        if ("10".equals(anonMode)) {
            for (DynamicObject evalAnonymousObj : evalAnonymousColl) {
                String account = evalAnonymousObj.getString("accountanon");
                AnonEntryRow anonEntryRow = adjustEvaluatorRowMap.get(account);
                String evaluatorNumber = anonEntryRow == null ? null : anonEntryRow.getEvaluatorNumber();
                // An empty number or account aborts the run with a business exception naming both
                // values; subtasks already added stay in the list.
                if (StringUtils.isEmpty(evaluatorNumber) || StringUtils.isEmpty(account)) {
                    throw new KDBizException(ResManager.loadKDString("需要登录模式评价者账号和序号数据不匹配，账号：%1$s,序号：%2$s", "AbstractAnonSubTaskGenerator_0", "hrmp-bes-business", account, evaluatorNumber));
                } else {
                    DynamicObject oneAnonEvalSubTask = anonEvalSubTaskGen.genOneAnonEvalSubTaskAdjust(Integer.parseInt(evaluatorNumber),evalAnonymousObj);
                    // Marks a login-mode subtask; the other adjustment branches never set
                    // usingaccount.
                    oneAnonEvalSubTask.set("usingaccount", Boolean.TRUE);
                }


            }
        }
        return contentTaskNum;
    }


    /**
     * 获取该评估对象评估子任务 列表
     *
     * @param subTaskList    评估子任务 收集
     * @param contentTaskNum 评估任务 序列号
     * @return 评估任务 序列号
     */
    public int getCurEvalObjEvalSubTaskListNameLess(List<DynamicObject> subTaskList, int contentTaskNum) {
        // Only specificevaluator 10 produces subtasks; otherwise nothing is added. Numbers
        // continue from contentTaskNum and the returned value is the next free one, so calls for
        // successive objects chain.
        DynamicObject contentObj = getContent();
        String specificEvaluator = contentObj.getString("specificevaluator");
        String evalMainBody = contentObj.getString("evalmainbody");
        String anonMode = contentObj.getString("anonmode");

        if ("10".equals(specificEvaluator)) {
            AnonEvalSubTaskGen anonEvalSubTaskGen = new AnonEvalSubTaskGen(subTaskList);

            // The counter restarts at 1 on each call, so evaluator numbers are per object while
            // subtask numbers keep running. E.g. starting at 5, no-login split rows with 3 and 2
            // participants give subtask numbers 5 to 9 and evaluator numbers 1 to 5, and the call
            // returns 10.
            anonEvalSubTaskGen.initAnonReviewerNum();

            if ("20".equals(anonMode) && "20".equals(evalMainBody)) {
                contentTaskNum = anonEvalSubTaskGen.noLoginNoSubject(contentTaskNum);
            } else {
                for (DynamicObject evalAnonymousObj : evalAnonymousColl) {
                    if ("20".equals(anonMode) && "10".equals(evalMainBody)) {
                        contentTaskNum = anonEvalSubTaskGen.noLoginSubject(contentTaskNum, evalAnonymousObj);
                    }
                    if ("10".equals(anonMode)) {
                        DynamicObject oneAnonEvalSubTask = anonEvalSubTaskGen.genOneAnonEvalSubTask(contentTaskNum, evalAnonymousObj);
                        oneAnonEvalSubTask.set("usingaccount", Boolean.TRUE);
                        contentTaskNum++;
                    }
                }

            }
        }
        return contentTaskNum;
    }


    /**
     * Non-static, so it reads the outer generator's content, indicators, object name and entity
     * service. Each call creates one instance over the caller's list.
     */
    class AnonEvalSubTaskGen {
        List<DynamicObject> subTaskList;
        /**
         * 匿名评估 评价者编号
         */
        int anonReviewerNum;

        public void initAnonReviewerNum() {
            this.anonReviewerNum = 1;
        }

        public void incrAnonReviewerNum() {
            this.anonReviewerNum++;
        }

        public int getAnonReviewerNum() {
            return this.anonReviewerNum;
        }

        public AnonEvalSubTaskGen(List<DynamicObject> subTaskList) {
            this.subTaskList = subTaskList;
        }

        /**
         * 无需登录 不分对象 生成子任务
         *
         * @param contentTaskNum
         * @return
         */
        private int noLoginNoSubject(int contentTaskNum) {
            // A maximum of 0 or less adds nothing and returns the number unchanged.
            int evalNumMax = getContent().getInt("evaluatornummax");
            for (int subTaskNum = 0; subTaskNum < evalNumMax; subTaskNum++) {
                DynamicObject oneAnonEvalSubTask = genOneAnonEvalSubTask(contentTaskNum, null);
                oneAnonEvalSubTask.set("usingaccount", Boolean.FALSE);
                contentTaskNum++;
            }
            return contentTaskNum;
        }

        /**
         * 无需登录 分对象 生成子任务
         *
         * @param contentTaskNum
         * @return
         */
        private int noLoginSubject(int contentTaskNum, DynamicObject evalAnonymousObj) {
            int participantNum = evalAnonymousObj.getInt("participantnumber");
            for (int subTaskNum = 0; subTaskNum < participantNum; subTaskNum++) {
                DynamicObject oneAnonEvalSubTask = genOneAnonEvalSubTask(contentTaskNum, evalAnonymousObj);
                oneAnonEvalSubTask.set("usingaccount", Boolean.FALSE);
                contentTaskNum++;
            }
            return contentTaskNum;
        }

        /**
         * 生成一个 匿名评估子任务
         *
         * @param contentTaskNum
         * @param evalAnonymousObj
         * @return
         */
        private DynamicObject genOneAnonEvalSubTask(int contentTaskNum, DynamicObject evalAnonymousObj) {
            String subTaskName = getEvalObjName() + " -> " + contentTaskNum;
            DynamicObject oneEvalSubTask = evalSubTaskEntityService.generateEmptyDynamicObject();

            subTaskEntryByIndicator(indicatorColl, oneEvalSubTask);
            // The consumer fires inside this call, so it sees the subtask before the data source,
            // row id, evaluator number and row properties below are set.
            AbstractAnonSubTaskGenerator.this.setEvalSubTaskCommonProp(contentTaskNum, subTaskName, oneEvalSubTask);
            String type = getEvalDataSource();
            oneEvalSubTask.set("evaldatasource", type);
            long evalAnonymousEntryId = (evalAnonymousObj != null) ? evalAnonymousObj.getLong("id") : 0L;
            oneEvalSubTask.set("evaluatoranonentryid", evalAnonymousEntryId);

            // The counter is read before it is incremented, so the first subtask after
            // initAnonReviewerNum gets evaluator number 1.
            oneEvalSubTask.set("evaluatornumber", NumUtil.formatNumber(getAnonReviewerNum()));
            incrAnonReviewerNum();
            setAnonEntryProperty(evalAnonymousObj, oneEvalSubTask);
            subTaskList.add(oneEvalSubTask);
            return oneEvalSubTask;
        }

        /**
         * Adjustment variant: builds the base subtask, then adds a link to the given row and
         * copies that row's properties.
         */
        private DynamicObject genOneAnonEvalSubTaskAdjust(int contentTaskNum, DynamicObject evalAnonymousObj) {
            DynamicObject oneEvalSubTask = genOneAnonEvalSubTaskAdjustBase(contentTaskNum);
            long evalAnonymousEntryId = (evalAnonymousObj != null) ? evalAnonymousObj.getLong("id") : 0L;
            oneEvalSubTask.set("evaluatoranonentryid", evalAnonymousEntryId);
            setAnonEntryProperty(evalAnonymousObj, oneEvalSubTask);
            return oneEvalSubTask;
        }


        /**
         * 生成评估模板子任务 公用部分
         *
         * @param contentTaskNum
         */
        private DynamicObject genOneAnonEvalSubTaskAdjustBase(int contentTaskNum) {
            // The list number is the name suffix and, through setEvalSubTaskCommonProp, also the
            // subtask number.
            String subTaskName = getEvalObjName() + " -> " + contentTaskNum;
            DynamicObject oneEvalSubTask = evalSubTaskEntityService.generateEmptyDynamicObject();
            // 评价者编号取调整名单中的序号
            oneEvalSubTask.set("evaluatornumber", NumUtil.formatNumber(contentTaskNum));
            subTaskEntryByIndicator(indicatorColl, oneEvalSubTask);
            AbstractAnonSubTaskGenerator.this.setEvalSubTaskCommonProp(contentTaskNum, subTaskName, oneEvalSubTask);
            String type = getEvalDataSource();
            oneEvalSubTask.set("evaldatasource", type);
            // The subtask is added before the caller links a row, so callers then change the
            // object already in the list.
            subTaskList.add(oneEvalSubTask);
            return oneEvalSubTask;
        }

        /**
         * 设置匿名评估名单 属性
         *
         * @param evalAnonymousObj 评估名单
         * @param oneEvalSubTask   评估子任务
         */
        private void setAnonEntryProperty(DynamicObject evalAnonymousObj, DynamicObject oneEvalSubTask) {
            if (!Objects.isNull(evalAnonymousObj)) {
                oneEvalSubTask.set("evalbodynameanon", evalAnonymousObj.get("evalbodynameanon"));
                BigDecimal weight = evalAnonymousObj.getBigDecimal("evalbodyweightanon");
                // compareTo ignores scale, so 0 and 0.00 both count as zero and become 100.
                if (weight.compareTo(BigDecimal.ZERO) == 0) {
                    weight = new BigDecimal(100);
                }
                oneEvalSubTask.set("evalbodyweight", weight);
                oneEvalSubTask.set("accountanon", evalAnonymousObj.get("accountanon"));
            }
        }


    }

    /**
     * 获取评估任务 数据来源 评价者类型
     *
     * @return
     */
    private String getEvalDataSource() {
        // specificevaluator 10 with anonmode 10 gives 21; otherwise evalmainbody 10 gives 22, and
        // anything else gives 23. Any other specificevaluator gives 24. The normal path runs only
        // under specificevaluator 10, but the adjustment path never checks it, so 24 can occur
        // there.
        String specificEvaluator = getContent().getString("specificevaluator");
        String anonMode = getContent().getString("anonmode");
        String evalMainBody = getContent().getString("evalmainbody");
        String type;

        if ("10".equals(specificEvaluator)) {
            if ("10".equals(anonMode))
                type = "21";
            else if ("10".equals(evalMainBody))
                type = "22";
            else
                type = "23";

        } else {
            type = "24";
        }
        return type;
    }
}
