/*
 * Builds evaluation links for real-name and anonymous evaluation tasks. genEvalLink checks the
 * parameter's runtime subclass and sends it to genRealEvalLink or genAnonyEvalLink. Each picks a
 * page template from the evaluator, URL source and terminal flags, then fills it with
 * MessageFormat. The fill uses the current domain prefix, the request context's account id and a
 * value from LoginBizParamDomainService.saveBizParam. Links that need a login go to the remote
 * IHBSSSafeUrlService, which reuses a safe URL already stored for the long link or creates one
 * tied to the task id. The class holds no mutable fields, is reached through getInstance, and logs
 * every exception and returns DEFAULT_LINK instead.
 */
package kd.hrmp.bes.business.domain.login.link;

import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.login.LoginBizParamDomainService;
import kd.hrmp.bes.business.domain.login.link.bo.AnonyEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.GenEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;
import kd.hrmp.bes.common.enums.EvaluatorType;

/**
 * 评价链接服务类
 */
public class EvalLinkService {

    /**
     * 默认的链接
     */
    private static final String DEFAULT_LINK = "";
    private static final Log LOG = LogFactory.getLog(EvalLinkService.class);
    /**
     * Eagerly created single instance shared by all callers; the class keeps no per-call state in
     * fields.
     */
    private static final EvalLinkService INSTANCE = new EvalLinkService();

    public static EvalLinkService getInstance() {
        return INSTANCE;
    }


    /**
     * 链接前缀, 从当前会话直接获取域名
     *
     * @return 不带末尾斜杠的域名上下文地址
     */
    private String getLinkSystemPrefix() {
        // 直接返回当前请求上下文域名, 去掉最后面的斜杠
        String domainContextUrl = UrlService.getDomainContextUrl();
        // Only one trailing slash is removed: a value ending in "ctx/" becomes "ctx", while
        // "ctx//" keeps one slash. The templates below add their own "/" after the prefix. A null
        // or empty value is returned unchanged.
        if (HRStringUtils.isNotEmpty(domainContextUrl) && domainContextUrl.endsWith("/")) {
            return domainContextUrl.substring(0, domainContextUrl.length() - 1);
        } else {
            return domainContextUrl;
        }
    }


    /**
     * 根据不同的参数类型, 生成相对应的链接
     *
     * @param genEvalLinkParam 生成评价链接参数
     * @return 链接
     */
    public String genEvalLink(GenEvalLinkParam genEvalLinkParam) {
        // Stays DEFAULT_LINK when the parameter is null or is neither subclass, because both
        // instanceof checks then fail.
        String result = DEFAULT_LINK;
        LOG.info("EvalLinkService.genEvalLink param:{}", genEvalLinkParam);
        try {

            // 真实评价, 链接携带bizCustomParam或者加密路径
            if (genEvalLinkParam instanceof RealEvalLinkParam) {
                result = genRealEvalLink((RealEvalLinkParam) genEvalLinkParam);
            }
            // 匿名评价
            if (genEvalLinkParam instanceof AnonyEvalLinkParam) {
                // A null from genAnonyEvalLink, which happens for an unmatched noLoginSetting, is
                // passed straight through as the result.
                result = genAnonyEvalLink((AnonyEvalLinkParam) genEvalLinkParam);
            }

            LOG.info("EvalLinkService.genEvalLink result:{}", result);
        } catch (Exception exception) {
            // Exceptions land here, whether from the remote calls, the casts of their replies or
            // the requireNonNull checks. The caller then gets DEFAULT_LINK rather than an
            // exception.
            LOG.error("EvalLinkService.genEvalLink error: ", exception);
        }
        return result;
    }

    /**
     * 生成真实评价模式下的链接
     * 无评价人 or 系统内评价人: 直接打开评价页面
     * 系统外评价人: 生成登录链接并缩短
     *
     * @param realEvalLinkParam    real eval link param
     * @return link
     */
    private String genRealEvalLink(RealEvalLinkParam realEvalLinkParam) {

        String result = "";
        EvaluatorType evaluatorType = realEvalLinkParam.getEvaluatorType();
        Boolean hasEvaluator = realEvalLinkParam.getHasEvaluator();
        String urlType = realEvalLinkParam.getUrlSource();

        // A null hasEvaluator counts as no evaluator. The SYSTEM_OUT check further down is a
        // separate if, not an else. So when hasEvaluator is false, the type is SYSTEM_OUT and
        // urlSource is not "1", the direct link built here is replaced by the shortened login
        // link.
        if (hasEvaluator == null || !hasEvaluator || evaluatorType == EvaluatorType.SYSTEM_IN) {

            // URL source "1" puts the task id and urlType into the link and returns at once, so it
            // never reaches the SYSTEM_OUT branch. The mobile page is named by the form parameter,
            // the PC page by formId.
            if (HRStringUtils.equals(urlType, "1")) {
                String url;
                if (isMobile(realEvalLinkParam)) {
                    url = "{0}/mobile.html?form={1}&taskId={2}&urlType={3}";
                } else {
                    url = "{0}/index.html?formId={1}&taskId={2}&urlType={3}";
                }
                // MessageFormat treats single quotes in a pattern as escapes; these templates
                // contain none, and every argument is a String, so the values are inserted as they
                // are.
                result = MessageFormat.format(url, getLinkSystemPrefix(), getFormId(realEvalLinkParam),
                    realEvalLinkParam.getEvalTaskId(), urlType);
                return result;
            } else {
                String url;
                if (isMobile(realEvalLinkParam)) {
                    url = "{0}/mobile.html?form={1}&bizCustomParam={2}";
                } else {
                    url = "{0}/index.html?formId={1}&bizCustomParam={2}";
                }
                // Instead of raw ids, the link carries whatever
                // LoginBizParamDomainService.saveBizParam returns for the whole parameter object.
                result = MessageFormat.format(url, getLinkSystemPrefix(),
                    getFormId(realEvalLinkParam),
                    getBizCustomParam(realEvalLinkParam));
            }
        }

        // 系统外评价人, 需要登录后评价
        if (evaluatorType == EvaluatorType.SYSTEM_OUT) {
            // Both login branches use the same mobile template. They differ in what fills
            // bizUserId: here it is the task id, below it is the evaluator id, which is "0" when
            // unset. They also differ in the shortening call, since getShortUrlByArgReal sends
            // login options and getShortUrl does not.
            if (HRStringUtils.equals(urlType, "1")) {
                String url = "{0}/mobile.html?accountId={1}&loginConfigNumber={2}&bizUserId={3}&bizCustomParam={4}";
                String bizCustomParam = getBizCustomParam(realEvalLinkParam);
                String realUrl = MessageFormat.format(url, getLinkSystemPrefix(),
                    RequestContext.get().getAccountId(), realEvalLinkParam.getLoginConfigNumber(),
                    realEvalLinkParam.getEvalTaskId(), bizCustomParam);
                SafeUrlDTO safeUrlDTO = getShortUrlByArgReal(String.valueOf(realEvalLinkParam.getEvalTaskId()), realUrl);
                if (safeUrlDTO == null) {
                    result = "";
                } else {
                    result = safeUrlDTO.getSafeUrl();
                }
            } else {
                String url = "{0}/mobile.html?accountId={1}&loginConfigNumber={2}&bizUserId={3}&bizCustomParam={4}";
                String bizCustomParam = getBizCustomParam(realEvalLinkParam);
                String realUrl = MessageFormat.format(url, getLinkSystemPrefix(),
                    RequestContext.get().getAccountId(), realEvalLinkParam.getLoginConfigNumber(),
                    realEvalLinkParam.getEvaluatorId(), bizCustomParam);
                // 缩短url
                SafeUrlDTO safeUrlDTO = getShortUrl(String.valueOf(realEvalLinkParam.getEvalTaskId()), realUrl);
                if (safeUrlDTO == null) {
                    result = "";
                } else {
                    result = safeUrlDTO.getSafeUrl();
                }
            }
        }

        // When hasEvaluator is true and the type is neither SYSTEM_IN nor SYSTEM_OUT, neither
        // branch runs and the initial value is returned.
        return result;
    }

    /**
     * 是否为移动端
     *
     * @param genEvalLinkParam 生成评价链接参数
     * @return boolean
     */
    private boolean isMobile(GenEvalLinkParam genEvalLinkParam) {
        // Only openFormType "2" selects mobile; a null parameter, a null type or any other code
        // means PC. getFormId and the template choice both use this test, so the page id and the
        // html entry point always agree.
        if (genEvalLinkParam != null && genEvalLinkParam.getOpenFormType() != null) {
            return HRStringUtils.equals(genEvalLinkParam.getOpenFormType(), "2");
        }
        return false;
    }

    /**
     * 获取表单id
     *
     * @param genEvalLinkParam 生成评价链接参数
     * @return {@link String}
     */
    private String getFormId(GenEvalLinkParam genEvalLinkParam) {
        String formId;
        // The page id is returned as is; if it is null, MessageFormat writes the text "null" into
        // the link.
        if (isMobile(genEvalLinkParam)) {
            formId = genEvalLinkParam.getMobilePage();
        } else {
            formId = genEvalLinkParam.getPcPage();
        }
        return formId;
    }

    /**
     * 生成自定义参数
     *
     * @param genEvalLinkParam 生成评价链接参数
     * @return 自定义参数
     */
    private String getBizCustomParam(GenEvalLinkParam genEvalLinkParam) {
        // Called again for each link built; the login branch of genAnonyEvalLink calls it once and
        // uses the result for two placeholders.
        return LoginBizParamDomainService.getInstance().saveBizParam(genEvalLinkParam);
    }

    /**
     * 生成缩短URL
     *
     * @param evalTaskId 评价任务id
     * @param realUrl 长链接
     * @return 安全链接
     */
    private SafeUrlDTO getShortUrl(String evalTaskId, String realUrl) {

        // 查询该长链接的安全地址，若存在直接返回
        Object urlDetail = DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "getLongUrlDetail", new Object[]{realUrl});
        // A stored record is reused only if it has both a safe URL and an origin URL. A null
        // reply, a reply of another type or a record missing either field leads to a new short
        // link.
        if (urlDetail instanceof SafeUrlDTO
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getSafeUrl())
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getOriginUrl())) {
            return (SafeUrlDTO) urlDetail;
        }

        // 生成短链接并关联评价任务
        SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "longToShort",
            new Object[]{realUrl, HRDateTimeUtils.getSysMaxDate(), evalTaskId});

        // The create reply is cast directly, so a reply that is not a SafeUrlDTO throws
        // ClassCastException, which genEvalLink catches. A null reply is returned to the caller,
        // which then uses an empty link.
        return safeUrlDTO;
    }

    /**
     * 按参数生成缩短URL（实名评价）
     *
     * @param evalTaskId 评价任务id
     * @param realUrl 长链接
     * @return 安全链接
     */
    private SafeUrlDTO getShortUrlByArgReal(String evalTaskId, String realUrl) {
        // 查询该长链接的安全地址，若存在直接返回
        Object urlDetail = DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "getLongUrlDetail", new Object[]{realUrl});

        // Uses the same reuse rule as getShortUrl. A new link is created through longToShortByArg
        // with an options map: loginType "1", batch true and the request language. The language
        // falls back to zh_CN because Guava's ImmutableMap.of rejects null values.
        if (urlDetail instanceof SafeUrlDTO
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getSafeUrl())
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getOriginUrl())) {
            return (SafeUrlDTO)urlDetail;
        }

        // 以map传递短链接参数
        Map<String, Object> apiMap = ImmutableMap.of("loginType", "1",
            "batch", true, "language", RequestContext.get().getLang() == null ? "zh_CN" : RequestContext.get().getLang().toString());

        // 生成短链接并关联评价任务
        SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "longToShortByArg",
            new Object[]{realUrl, HRDateTimeUtils.getSysMaxDate(), evalTaskId, apiMap});

        return safeUrlDTO;
    }

    /**
     * @param anonyEvalLinkParam 匿名评价参数bo
     * @return 链接
     */
    private String genAnonyEvalLink(AnonyEvalLinkParam anonyEvalLinkParam) {
        // Starts as null, so a noLoginSetting other than "1" to "4" leaves null as the method's
        // result.
        String result = null;
        Boolean hasEvaluator = anonyEvalLinkParam.getHasEvaluator();
        // A null hasEvaluator throws NullPointerException here, while the real-name path treats
        // null as false. genEvalLink catches the exception and returns DEFAULT_LINK.
        Objects.requireNonNull(hasEvaluator);
        // 无评价人, 直接固定Guest用户
        if (!hasEvaluator) {
            // Anonymous links always open the mobile page as Guest, whatever openFormType says.
            String url = "{0}/mobile.html?userId=Guest&form={1}&bizCustomParam={2}&accountId={3}";
            result = MessageFormat.format(url, getLinkSystemPrefix(), anonyEvalLinkParam.getMobilePage(),
                getBizCustomParam(anonyEvalLinkParam), RequestContext.get().getAccountId());
        } else {
            // 有评价人
            Boolean needLogin = anonyEvalLinkParam.getNeedLogin();
            Objects.requireNonNull(needLogin);
            if (!needLogin) {
                // 无需登录
                String noLoginSetting = anonyEvalLinkParam.getNoLoginSetting();
                // Settings "3" and "4" add evalNum to the Guest link, while "1" and "2" leave it
                // out. The two checks are separate ifs but can never both match.
                if (HRStringUtils.equals(noLoginSetting, "3") || HRStringUtils.equals(noLoginSetting, "4")) {
                    String url = "{0}/mobile.html?userId=Guest&form={1}&bizCustomParam={2}&accountId={3}&evalNum={4}";
                    result = MessageFormat.format(url, getLinkSystemPrefix(), anonyEvalLinkParam.getMobilePage(),
                        getBizCustomParam(anonyEvalLinkParam), RequestContext.get().getAccountId(), anonyEvalLinkParam.getEvalNum());
                }
                if (HRStringUtils.equals(noLoginSetting, "1") || HRStringUtils.equals(noLoginSetting, "2")) {
                    String url = "{0}/mobile.html?userId=Guest&form={1}&bizCustomParam={2}&accountId={3}";
                    result = MessageFormat.format(url, getLinkSystemPrefix(), anonyEvalLinkParam.getMobilePage(),
                        getBizCustomParam(anonyEvalLinkParam), RequestContext.get().getAccountId());
                }
            } else {
                // 需要登录
                String url = "{0}/mobile.html?accountId={1}&loginConfigNumber={2}&bizUserId={3}&bizCustomParam={4}";
                String bizCustomParam = getBizCustomParam(anonyEvalLinkParam);
                // The single bizCustomParam value fills both the bizUserId and the bizCustomParam
                // placeholders.
                String realUrl = MessageFormat.format(url, getLinkSystemPrefix(), RequestContext.get().getAccountId(),
                    anonyEvalLinkParam.getLoginConfigNumber(), bizCustomParam, bizCustomParam);
                SafeUrlDTO safeUrlDTO = getShortUrlByArgAnonymous(
                    String.valueOf(anonyEvalLinkParam.getEvalTaskId()), realUrl);
                if (safeUrlDTO == null) {
                    result = "";
                } else {
                    result = safeUrlDTO.getSafeUrl();
                }
            }
        }

        return result;
    }

    /**
     * Follows the same lookup-then-create flow as getShortUrlByArgReal, but its options map sends
     * loginType "3". The task id links the new short URL to the evaluation task.
     */
    private SafeUrlDTO getShortUrlByArgAnonymous(String evalTaskId, String url) {
        // 查询该长链接的安全地址，若存在直接返回
        Object urlDetail = DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "getLongUrlDetail", new Object[]{url});

        if (urlDetail instanceof SafeUrlDTO
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getSafeUrl())
            && HRStringUtils.isNotEmpty(((SafeUrlDTO) urlDetail).getOriginUrl())) {
            return (SafeUrlDTO)urlDetail;
        }

        // 以map传递短链接参数
        Map<String, Object> apiMap = ImmutableMap.of("loginType", "3",
            "batch", true, "language", RequestContext.get().getLang() == null ? "zh_CN" : RequestContext.get().getLang().toString());

        // 生成短链接并关联评价任务
        SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp",
            "hbss", "IHBSSSafeUrlService", "longToShortByArg",
            new Object[]{url, HRDateTimeUtils.getSysMaxDate(), evalTaskId, apiMap});

        return safeUrlDTO;
    }

}
