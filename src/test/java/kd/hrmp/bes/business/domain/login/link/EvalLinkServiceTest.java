/*
 * Tests that genEvalLink builds evaluation links for in-system, outside and anonymous evaluators.
 * Each test sets a host property and a request context, and it registers a recording short-link
 * service under the hbss safe-URL name. In-system links point straight at the page, with either
 * the task id or a stored parameter key. Outside and login-required anonymous links go through the
 * short-link service, and a known long link reuses its short one. When the short-link service
 * fails, the result is an empty string.
 */
package kd.hrmp.bes.business.domain.login.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.login.link.bo.AnonyEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.GenEvalLinkParam;
import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;
import kd.hrmp.bes.common.enums.EvaluatorType;

class EvalLinkServiceTest {

    private static final String HOST = "https://eval.test/ierp";

    private final EvalLinkService service = EvalLinkService.getInstance();

    private final ShortLinks shortLinks = new ShortLinks();

    /**
     * The nanoTime-based task id differs for each test instance. Parameter records and links built
     * in one test therefore cannot match another's.
     */
    private final String taskId = String.valueOf(System.nanoTime());

    @BeforeEach
    void setUp() {
        // The expected links have exactly one slash between the host and the page. The trailing
        // slash set here must not be doubled.
        System.setProperty("kd.bos.url.domainContextUrl", HOST + "/");
        RequestContext context = new RequestContext();
        context.setAccountId("acct1");
        RequestContext.set(context);
        DispatchServiceHelper.register("hbss", "IHBSSSafeUrlService", shortLinks);
    }

    @Test
    void inSystemEvaluatorGetsADirectPageLink() {
        // A urlSource of "1" puts the task id in the URL with urlType=1. An openFormType of "2"
        // picks the mobile page and form, and "1" picks the PC page and formId.
        assertEquals(HOST + "/mobile.html?form=bes_mob&taskId=" + taskId + "&urlType=1",
            service.genEvalLink(real(EvaluatorType.SYSTEM_IN, "1", "2")));
        assertEquals(HOST + "/index.html?formId=bes_pc&taskId=" + taskId + "&urlType=1",
            service.genEvalLink(real(EvaluatorType.SYSTEM_IN, "1", "1")));

        // A urlSource of "2" instead stores a bes_loginbizparam record and passes only its key as
        // bizCustomParam.
        String pcLink = service.genEvalLink(real(EvaluatorType.SYSTEM_IN, "2", "1"));
        String key = bizParam(pcLink);
        assertEquals(HOST + "/index.html?formId=bes_pc&bizCustomParam=" + key, pcLink);
        DynamicObject stored = HRBaseServiceHelper.create("bes_loginbizparam").loadSingle(key);
        assertEquals(taskId, stored.getString("evaltaskid"));
        assertEquals("301", stored.getString("evaluatorid"));
        // Building the same parameters again gives the same key, so the stored record is reused,
        // not duplicated.
        assertEquals(pcLink, service.genEvalLink(real(EvaluatorType.SYSTEM_IN, "2", "1")));

        String mobileLink = service.genEvalLink(real(EvaluatorType.SYSTEM_IN, "2", "2"));
        assertEquals(HOST + "/mobile.html?form=bes_mob&bizCustomParam=" + bizParam(mobileLink), mobileLink);
        // The mobile variant gets its own key, distinct from the PC one.
        assertNotEquals(key, bizParam(mobileLink));
    }

    @Test
    void outsideEvaluatorGetsAShortLoginLinkReusedForTheSameLongLink() {
        // Outside evaluators get the short link. The long URL behind it carries the account, the
        // login config number, the evaluator id as bizUserId and a stored parameter key.
        String link = service.genEvalLink(real(EvaluatorType.SYSTEM_OUT, "2", "1"));
        assertEquals(shortLinks.created.get(0).getSafeUrl(), link);
        String longUrl = shortLinks.created.get(0).getOriginUrl();
        assertEquals(HOST + "/mobile.html?accountId=acct1&loginConfigNumber=LC1&bizUserId=301&bizCustomParam="
            + bizParam(longUrl), longUrl);
        // The second call finds the long URL through getLongUrlDetail and returns its existing
        // short link, so only one link is created.
        assertEquals(link, service.genEvalLink(real(EvaluatorType.SYSTEM_OUT, "2", "1")));
        assertEquals(1, shortLinks.created.size());

        // With urlSource "1" the call goes through longToShortByArg with loginType "1". The
        // language is taken from the request locale, so Locale.US becomes "en_US", and bizUserId
        // holds the task id.
        RequestContext.get().setLang(Locale.US);
        String taskLink = service.genEvalLink(real(EvaluatorType.SYSTEM_OUT, "1", "1"));
        assertEquals(shortLinks.created.get(1).getSafeUrl(), taskLink);
        assertEquals("1", shortLinks.args.get(1).get("loginType"));
        assertEquals("en_US", shortLinks.args.get(1).get("language"));
        assertEquals(taskId, param(shortLinks.created.get(1).getOriginUrl(), "bizUserId"));
    }

    @Test
    void anonymousLinks() {
        // Without an evaluator, the anonymous link is a direct Guest link on the mobile form with
        // no evalNum.
        String guest = service.genEvalLink(anony(false, null, null));
        assertEquals(HOST + "/mobile.html?userId=Guest&form=bes_mob&bizCustomParam=" + bizParam(guest) + "&accountId=acct1",
            guest);
        // A noLoginSetting of "3" appends the eval number, while "1" leaves it off.
        String withNum = service.genEvalLink(anony(true, false, "3"));
        assertEquals(HOST + "/mobile.html?userId=Guest&form=bes_mob&bizCustomParam=" + bizParam(withNum)
            + "&accountId=acct1&evalNum=N7", withNum);
        String withoutNum = service.genEvalLink(anony(true, false, "1"));
        assertEquals(HOST + "/mobile.html?userId=Guest&form=bes_mob&bizCustomParam=" + bizParam(withoutNum)
            + "&accountId=acct1", withoutNum);

        // When login is needed, a short link is made with loginType "3", and its long URL reuses
        // the parameter key as bizUserId.
        String login = service.genEvalLink(anony(true, true, null));
        assertEquals(shortLinks.created.get(0).getSafeUrl(), login);
        assertEquals("3", shortLinks.args.get(0).get("loginType"));
        String longUrl = shortLinks.created.get(0).getOriginUrl();
        assertEquals(bizParam(longUrl), param(longUrl, "bizUserId"));
    }

    @Test
    void failingShortLinkServiceGivesEmptyLink() {
        // A plain Object under the service name cannot answer the short-link calls. Both
        // short-link paths then return "".
        DispatchServiceHelper.register("hbss", "IHBSSSafeUrlService", new Object());
        assertEquals("", service.genEvalLink(real(EvaluatorType.SYSTEM_OUT, "2", "1")));
        assertEquals("", service.genEvalLink(anony(true, true, null)));
    }

    private static String bizParam(String url) {
        return param(url, "bizCustomParam");
    }

    /**
     * Returns the raw text after "name=" in the query, without decoding, or null when the name is
     * absent.
     */
    private static String param(String url, String name) {
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private RealEvalLinkParam real(EvaluatorType type, String urlSource, String openFormType) {
        RealEvalLinkParam param = new RealEvalLinkParam().setEvaluatorType(type);
        param.setUrlSource(urlSource);
        param.setLoginConfigNumber("LC1");
        param.setEvaluatorId("301");
        return (RealEvalLinkParam) common(param).setHasEvaluator(true).setOpenFormType(openFormType);
    }

    private AnonyEvalLinkParam anony(boolean hasEvaluator, Boolean needLogin, String noLoginSetting) {
        AnonyEvalLinkParam param = new AnonyEvalLinkParam().setNeedLogin(needLogin);
        param.setEvalNum("N7");
        param.setNoLoginSetting(noLoginSetting);
        param.setLoginConfigNumber("LC2");
        return (AnonyEvalLinkParam) common(param).setHasEvaluator(hasEvaluator);
    }

    private GenEvalLinkParam common(GenEvalLinkParam param) {
        return param.setEvalTaskId(taskId).setEvalContentId("401").setEvalBodyId("501").setMobilePage("bes_mob")
            .setPcPage("bes_pc");
    }

    /** The short-link application: one short link per long link, tied to a task. */
    static class ShortLinks {
        /**
         * Lets getLongUrlDetail return the DTO created earlier for the same long URL, which is how
         * reuse is detected.
         */
        final Map<String, SafeUrlDTO> byLongUrl = new HashMap<>();
        final List<SafeUrlDTO> created = new ArrayList<>();
        /**
         * Stays index-aligned with created, holding null for links made without arguments.
         */
        final List<Map<String, Object>> args = new ArrayList<>();

        public SafeUrlDTO getLongUrlDetail(String longUrl) {
            return byLongUrl.get(longUrl);
        }

        public SafeUrlDTO longToShort(String longUrl, Date expiry, String evalTaskId) {
            SafeUrlDTO dto = new SafeUrlDTO();
            dto.setOriginUrl(longUrl);
            // The short URL combines the task id with a 1-based creation count, so each created
            // link differs.
            dto.setSafeUrl("https://s.test/" + evalTaskId + "/" + (created.size() + 1));
            byLongUrl.put(longUrl, dto);
            created.add(dto);
            args.add(null);
            return dto;
        }

        public SafeUrlDTO longToShortByArg(String longUrl, Date expiry, String evalTaskId, Map<String, Object> args) {
            SafeUrlDTO dto = longToShort(longUrl, expiry, evalTaskId);
            // Replaces the null placeholder that longToShort just added, which keeps args aligned
            // with created.
            this.args.set(this.args.size() - 1, args);
            return dto;
        }
    }
}
