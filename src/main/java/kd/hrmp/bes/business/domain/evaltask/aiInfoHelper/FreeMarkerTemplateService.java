/*
 * Renders FreeMarker templates from the classpath into strings. It uses one fixed base directory
 * and a single lazily created instance. getInstance builds the shared Configuration once.
 * processTemplate checks the relative path against a character whitelist, loads the template,
 * merges the data model and returns the text.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description: freeMarker模板解析服务类
 */

public class FreeMarkerTemplateService {

    private static final Log LOGGER = LogFactory.getLog(FreeMarkerTemplateService.class);
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FreeMarkerTemplateService freeMarkerTemplateService;
    /**
     * Static and assigned in the constructor, so every caller uses the configuration built by
     * getInstance.
     */
    private static Configuration cfg;
    /**
     * Allows only letters, digits, underscore, slash, dot and hyphen, with at least one character.
     * An empty path, spaces, backslashes and colons are rejected.
     */
    private static final Pattern SAFE_PATH_PATTERN = Pattern.compile("^[a-zA-Z0-9_/.-]+$");
    FreeMarkerTemplateService(String path) {
        cfg = new Configuration(Configuration.VERSION_2_3_31);
        //禁用FreeMarker内置API
        cfg.setAPIBuiltinEnabled(false);
        // Names passed to processTemplate resolve relative to this classpath path.
        cfg.setClassForTemplateLoading(FreeMarkerTemplateService.class, path);
        cfg.setAPIBuiltinEnabled(false);
        // 移除 execute 函数
        cfg.setSharedVariable("execute", null);
    }

    public static FreeMarkerTemplateService getInstance(){

        if(Objects.isNull(freeMarkerTemplateService)){
            synchronized (FreeMarkerTemplateService.class){
                /**
                 * 为了避免多次实例化,再进行一次检查
                 * 确保只创建一个实例
                 */
                if(Objects.isNull(freeMarkerTemplateService)){
                    freeMarkerTemplateService  = new FreeMarkerTemplateService("/evalResAiTemplate/");
                }
            }
        }

        return freeMarkerTemplateService;
    }

    /**
     * Any load or render failure, such as a missing template or a model error, is rethrown wrapped
     * in RuntimeException. The full rendered text is also logged at info level.
     */
    public  String processTemplate(String path, Map<String, Object> dataModel){
        if (!SAFE_PATH_PATTERN.matcher(path).matches()) {
            throw new IllegalArgumentException("模板路径包含不安全字符: " + path);
        }
        try{
            Template templateEval = cfg.getTemplate(path);
            StringWriter out = new StringWriter();
            templateEval.process(dataModel, out);
            LOGGER.info("FreeMarkerTemplateService.processTemplate: " + out.getBuffer().toString());
            return out.getBuffer().toString();
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }
}
