<#ftl encoding="UTF-8">
<#assign r0 = .data_model>
无评分，带评语，有指标分组，有总体评价
<#include "evalResultBody.ftl">
