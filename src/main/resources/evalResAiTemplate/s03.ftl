<#ftl encoding="UTF-8">
<#assign r0 = .data_model>
带评分，无评语，有指标分组
<#include "evalResultBody.ftl">
