/*
 * Tests the default methods of the message-sending interface through an anonymous implementation
 * with no overrides. The methods cover three areas. One fills the general fields of a message from
 * the current request user. Others look up person contacts and user ids from the registered test
 * HR service. The last builds the scene field map, in which dates are formatted and unset dates
 * become empty strings.
 */
package kd.hrmp.bes.business.domain.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hrmp.bes.business.domain.application.external.HrpiTestService;

class IBesEvalMsgSendDomainServiceTest {

    private final IBesEvalMsgSendDomainService service = new IBesEvalMsgSendDomainService() {
    };

    @Test
    void fillsTheGeneralFieldsOfAMessage() {
        RequestContext context = new RequestContext();
        // The sender id is taken from the current request's user, 77 here.
        context.setCurrUserId(77L);
        RequestContext.set(context);
        MessageInfo info = new MessageInfo();

        // The same MessageInfo is returned after filling. The type, template scene and source take
        // the fixed values checked below.
        assertSame(info, service.constructMsgInfoGeneralField(info, new LocaleString("T"), new LocaleString("C"), "bes"));
        assertEquals(Arrays.asList("T", "C", 77L, "message", "success", "bes"), Arrays.asList(
            info.getMessageTitle().getLocaleValue(), info.getMessageContent().getLocaleValue(), info.getSenderId(),
            info.getType(), info.getTplScene(), info.getSource()));
    }

    @Test
    void looksUpContactsAndUserIdsOfPersons() {
        HrpiTestService.register();
        long person1 = HrpiTestService.newId();
        long person2 = HrpiTestService.newId();
        long noUser = HrpiTestService.newId();
        // The second argument becomes the person's user id, which getPerSysIdMap returns.
        HrpiTestService.employee(person1, 601L, "M1");
        HrpiTestService.employee(person2, 602L, "M2");
        // Two contacts for person1 come back in insertion order.
        HrpiTestService.contact(person1, "13900000001");
        HrpiTestService.contact(person1, "13900000002");

        Map<Long, List<Map<String, Object>>> contacts =
            service.getPerContactInfoMap(Arrays.asList(String.valueOf(person1), String.valueOf(person2)));
        assertEquals(Arrays.asList("13900000001", "13900000002"),
            contacts.get(person1).stream().map(row -> row.get("phone")).collect(Collectors.toList()));
        // A person with no contacts maps to an empty list, not a missing key.
        assertEquals(Collections.emptyList(), contacts.get(person2));

        // noUser was never registered as an employee, so it is left out and only two entries
        // remain.
        Map<Long, Long> users = service.getPerSysIdMap(new HashSet<>(Arrays.asList(person1, person2, noUser)));
        assertEquals(2, users.size());
        assertEquals(Long.valueOf(601L), users.get(person1));
        assertEquals(Long.valueOf(602L), users.get(person2));
        // A null input set returns null, not an empty map.
        assertNull(service.getPerSysIdMap(null));
    }

    @Test
    void sceneFieldsFormatDatesAndLeaveUnsetDatesEmpty() {
        DynamicObject task = new DynamicObject();
        task.set("name", "Task A");
        Calendar start = Calendar.getInstance();
        // clear() zeroes all fields, and the 13:30 time is then dropped by the yyyy-MM-dd date
        // format.
        start.clear();
        start.set(2024, Calendar.MARCH, 5, 13, 30);
        task.set("startdate", start.getTime());
        DynamicObject cont = new DynamicObject();
        cont.set("contentname", "Content A");

        Map<String, Object> fields = service.constructSceneFieldValueMap(task, cont, "Ann", "P001", "https://cp", "Theme");

        assertEquals("2024-03-05", fields.get("startdate"));
        // An unset plan end date becomes an empty string rather than null.
        assertEquals("", fields.get("planenddate"));
        assertEquals(Arrays.asList("1", "Theme", "Task A", "Content A", "Ann", "P001", "https://cp"),
            Arrays.asList(fields.get("replaceVar"), fields.get("emailtheme"), fields.get("evaltaskname"),
                fields.get("evaltaskcontname"), fields.get("evalname"), fields.get("cpercode"), fields.get("cpurl")));
    }
}
