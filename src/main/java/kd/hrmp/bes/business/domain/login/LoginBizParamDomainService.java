/*
 * Keeps the business parameters an evaluation link carries. saveBizParam stores the link
 * parameters, read through their getters, in bes_loginbizparam and returns the record's id as the
 * key the link carries; the same parameters give the same key, so a long link repeats and its short
 * link can be reused.
 */
package kd.hrmp.bes.business.domain.login;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.login.link.bo.AnonyEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.GenEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;

/**
 * 登录业务参数服务类
 */
public class LoginBizParamDomainService {

    private static final LoginBizParamDomainService INSTANCE = new LoginBizParamDomainService();

    /**
     * Bound to bes_loginbizparam. A saved row holds each link parameter in a field of the same
     * name, plus the serialized whole in paramcontent.
     */
    private static final HRBaseServiceHelper BES_LOGINBIZPARAM = new HRBaseServiceHelper("bes_loginbizparam");

    /**
     * Always returns the same shared instance. The class keeps no per-call state, so every caller
     * can use it.
     */
    public static LoginBizParamDomainService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存链接参数
     *
     * @param genEvalLinkParam 生成评价链接参数
     * @return 链接携带的参数key
     */
    public String saveBizParam(GenEvalLinkParam genEvalLinkParam) {
        // Keys stay in put order, so equal parameters always serialize to the same JSON text. At
        // most 14 keys are put, which fits the initial capacity of 16.
        Map<String, Object> params = new LinkedHashMap<>(16);
        params.put("evaltaskid", genEvalLinkParam.getEvalTaskId());
        params.put("evalcontentid", genEvalLinkParam.getEvalContentId());
        params.put("evalbodyid", genEvalLinkParam.getEvalBodyId());
        params.put("evaluatorid", genEvalLinkParam.getEvaluatorId());
        params.put("mobilepage", genEvalLinkParam.getMobilePage());
        params.put("pcpage", genEvalLinkParam.getPcPage());
        params.put("hasevaluator", genEvalLinkParam.getHasEvaluator());
        params.put("openformtype", genEvalLinkParam.getOpenFormType());
        params.put("urlsource", genEvalLinkParam.getUrlSource());
        params.put("loginconfignumber", genEvalLinkParam.getLoginConfigNumber());
        // Subclass fields are added only for the matching type. The evaluator type is stored by
        // enum name, or null when it is unset.
        if (genEvalLinkParam instanceof RealEvalLinkParam) {
            RealEvalLinkParam realEvalLinkParam = (RealEvalLinkParam) genEvalLinkParam;
            params.put("evaluatortype", realEvalLinkParam.getEvaluatorType() == null ? null : realEvalLinkParam.getEvaluatorType().name());
        }
        if (genEvalLinkParam instanceof AnonyEvalLinkParam) {
            AnonyEvalLinkParam anonyEvalLinkParam = (AnonyEvalLinkParam) genEvalLinkParam;
            params.put("needlogin", anonyEvalLinkParam.getNeedLogin());
            params.put("evalnum", anonyEvalLinkParam.getEvalNum());
            params.put("nologinsetting", anonyEvalLinkParam.getNoLoginSetting());
        }
        // 相同参数返回相同key
        String paramContent = genEvalLinkParam.getClass().getSimpleName() + SerializationUtils.toJsonString(params);
        // The simple class name prefix makes a RealEvalLinkParam and an AnonyEvalLinkParam with
        // equal shared fields give different contents, and so different records. The lookup needs
        // an exact paramcontent match and reads only the id.
        DynamicObject bizParam = BES_LOGINBIZPARAM.queryOne("id", new QFilter[]{new QFilter("paramcontent", "=", paramContent)});
        // With parameters not seen before, a new row is made and each map entry is set on the
        // field of the same name, so every map key must be a field of bes_loginbizparam. Setting
        // paramcontent lets the next call with equal parameters find this row instead of saving
        // another.
        if (bizParam == null) {
            bizParam = BES_LOGINBIZPARAM.generateEmptyDynamicObject();
            params.forEach(bizParam::set);
            bizParam.set("paramcontent", paramContent);
            BES_LOGINBIZPARAM.save(bizParam);
        }
        // The found or newly saved row's pk, as text. It is the key the link carries, so equal
        // parameters give equal links.
        return String.valueOf(bizParam.getPkValue());
    }
}
