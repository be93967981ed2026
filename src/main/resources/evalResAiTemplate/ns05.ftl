<#ftl encoding="UTF-8">
<#assign r0 = evalObjectResult>
无评分，无评语，有指标分组，有总体评价
<#include "evalResultBody.ftl">
