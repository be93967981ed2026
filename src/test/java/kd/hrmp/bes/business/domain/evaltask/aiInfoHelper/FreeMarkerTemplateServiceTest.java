/*
 * Tests that the shared template service renders a named classpath template with a data model. It
 * also tests how the service rejects bad template names and fails on missing ones.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FreeMarkerTemplateServiceTest {

    /**
     * The service is obtained as a single shared instance, not constructed.
     */
    private final FreeMarkerTemplateService service = FreeMarkerTemplateService.getInstance();

    @Test
    void processTemplateRendersTheDataModel() {
        Map<String, Object> dataModel = new HashMap<>();
        dataModel.put("evalTaskName", "季度评议");
        dataModel.put("evalContentName", "协作");
        dataModel.put("evalObjCount", 0);
        // The s04 template takes this data model, with an object count of 0.
        String text = service.processTemplate("s04.ftl", dataModel);
        assertTrue(text.contains("评估任务：季度评议"), text);
        assertTrue(text.contains("评估内容：协作"), text);
    }

    @Test
    void processTemplateRefusesUnsafePathsAndFailsOnMissingTemplates() {
        Map<String, Object> dataModel = new HashMap<>();
        // Names containing ';', a backslash path or nothing at all are refused with
        // IllegalArgumentException. A well-formed name with no template behind it fails with a
        // RuntimeException instead.
        assertThrows(IllegalArgumentException.class, () -> service.processTemplate("s01.ftl;rm", dataModel));
        assertThrows(IllegalArgumentException.class, () -> service.processTemplate("..\\s01.ftl", dataModel));
        assertThrows(IllegalArgumentException.class, () -> service.processTemplate("", dataModel));
        assertThrows(RuntimeException.class, () -> service.processTemplate("missing.ftl", dataModel));
    }
}
