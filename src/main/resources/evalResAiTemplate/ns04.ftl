<#ftl encoding="UTF-8">
<#assign r0 = evalObjectResult>
无评分，带评语，无指标分组，无总体评价
<#include "evalResultBody.ftl">
