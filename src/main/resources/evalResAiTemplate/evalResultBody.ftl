<#ftl encoding="UTF-8">
<#-- Shared body of the twelve templates: each binds r0 to the evaluation result first. -->
评估任务：${r0.evalTaskName!""}（${(r0.evalTaskId?c)!""}）
评估内容：${r0.evalContentName!""}（${(r0.evalContentId?c)!""}），模式：${r0.evaModeType!""}
评估对象类型：${r0.evalObjType!""}，评估对象数：${r0.evalObjCount!""}（${r0.evalObjNames!""}）
指标数：${r0.indicatorCount!""}，分组数：${r0.evalGroupCount!""}，评估人数：${r0.evaluatorCount!""}，已完成人数：${r0.evaluatorZTCount!""}
<#if r0.avgScore??>
总分：${r0.totalScore!""}，人均分：${r0.avgScore!""}，最高分：${r0.maxScoreInAll!""}，最低分：${r0.minScoreInAll!""}
</#if>
<#list r0.evalGroupInfo![] as g>
分组${g.groupName!""}：<#list g.evalIndicatorInfo![] as i>${i.indicatorname!""}<#sep>、</#list>
</#list>
<#list r0.evalObjectPersonResult![] as p>
人员 ${p.perName!""}（${p.perNumber!""}）<#if p.totalScore??> 总分 ${p.totalScore?c}</#if>
<#list p.groups![] as gs>
<#if gs.groupScoreInfo??>
  分组${gs.groupName!""}（<#list gs.indicatorScores![] as r>${r.indicatorName!""}<#sep>、</#list>）得分 ${gs.groupScoreInfo}
</#if>
<#list gs.indicatorScores![] as r>
<#if r.evalIndicatorOption?has_content>
  ${r.indicatorName!""}：<#list r.evalIndicatorOption as o>${o.optname!""} ${o.optvotes!""}票（${o.optratio!""}）<#sep>，</#list>
</#if>
</#list>
</#list>
</#list>
<#list r0.evalObjectObjResult![] as o>
机构 ${o.orgName!""}（${o.orgNumber!""}）<#if o.totalScore??> 总分 ${o.totalScore?c}</#if>
</#list>
