/*
 * JUnit tests that refill the in-memory store from example/data.json before each test, change a
 * row or two, and call the example host's run. They then check the detail rows, the claim cache
 * region, the result, the confirmation log and the sent messages. The store and the cache are
 * static, so a test that runs twice calls fillStore between runs so that its second run starts
 * from the file again.
 */
package kd.tmc.bei.business.opservice.detail;

import static host.NoticeClaimExample.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.TableStore;
import kd.tmc.fbp.common.helper.TmcAppCache;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the service as the example host does, on example/data.json with a change or two. */
class NoticeClaimServiceTest {
    /**
     * Holds the entries the tests read back under two kinds of key: the detail id for the notice
     * JSON, and the id plus rulesname for the matched rule name.
     */
    private static final IAppCache CACHE = TmcAppCache.get("cas", "intelrec", "claim");

    @BeforeEach
    void fillStore() throws Exception {
        TableStore.fill(Files.readString(Path.of("example/data.json")));
    }

    /**
     * Returns the live stored row, so a set on it changes what the next run loads.
     */
    private static DynamicObject row(String entityName, int index) {
        return TableStore.rows(entityName).get(index);
    }

    /**
     * Overwrites the notice setting of the given rule row. Blank text makes that rule's details
     * fail the same way a missing setting does.
     */
    private static void setSetting(int rule, String setting) {
        row("cas_recpayrule", rule).set("entryentity.e_savenotifi_TAG", setting);
    }

    private static List<String> errors(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    /**
     * In the sample data detail 1001 matches rule 0, so it gets a CN- notice number and both of
     * its cache entries. The last assertion fixes the fields that run loads besides id and billno.
     */
    @Test
    void matchedDetailIsPushedAndCached() throws Exception {
        run(false);
        assertTrue(row("bei_transdetail_cas", 0).getString("claimnoticebillno").startsWith("CN-"));
        assertEquals("Acme receipts", CACHE.get("1001rulesname", String.class));
        String notice = CACHE.get("1001", String.class);
        assertTrue(notice.contains("\"billid\":1001") && notice.contains("\"roleids\":[\"R1\"]"), notice);
        assertEquals(List.of("receredtype", "claimnoticebillno", "debitamount", "creditamount", "rulename"),
                new NoticeClaimService().getSelector());
    }

    /**
     * With the sample data as it stands, 1002 and 1003 fail, and each message starts with the
     * detail's billno and a full-width colon. Blanking rule 0's setting makes 1001 fail too.
     */
    @Test
    void detailsWithoutEntryEnabledUserOrSettingGetErrorsWithTheirBillno() throws Exception {
        List<String> errors = errors(run(false));
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).startsWith("TD-1002：无法按方案通知认领"));
        assertTrue(errors.get(1).startsWith("TD-1003：无法按方案通知认领"));
        fillStore();
        setSetting(0, " ");
        assertTrue(errors(run(false)).get(0).startsWith("TD-1001："));
    }

    /**
     * A stale bill number on 1001 makes its push fail. The copied error keeps Error level, pk 1001
     * and the pushandsave code, and it joins the two scheme errors for three in all.
     */
    @Test
    void pushErrorIsCopiedAtErrorLevel() throws Exception {
        row("bei_transdetail_cas", 0).set("claimnoticebillno", "CN-OLD");
        OperationResult result = run(false);
        OperateErrorInfo error = (OperateErrorInfo) result.getAllErrorOrValidateInfo().get(0);
        assertEquals(ErrorLevel.Error, error.getLevel());
        assertEquals(1001L, error.getPkValue());
        assertEquals("pushandsave", error.getErrorCode());
        assertEquals(3, errors(result).size());
        assertTrue(result.getSuccessPkIds().isEmpty());
    }

    /**
     * run passes its flag to TX.end. A rollback leaves 1001 without a rulename and a commit sets
     * it, while the third detail gets none.
     */
    @Test
    void ruleNamesAreWrittenOnlyOnCommit() throws Exception {
        run(true);
        assertNull(row("bei_transdetail_cas", 0).get("rulename"));
        fillStore();
        run(false);
        assertEquals("Acme receipts", row("bei_transdetail_cas", 0).get("rulename"));
        assertNull(row("bei_transdetail_cas", 2).get("rulename"));
    }

    /**
     * A setting without customusers lets 1003 succeed, and its cached notice is the setting text
     * unchanged. The log holds one row per success id, in the same order.
     */
    @Test
    void settingWithoutCustomUsersIsPushedUnchangedAndEachPushedIdIsLogged() throws Exception {
        setSetting(1, "{\"isneednotice\": true}");
        assertEquals(List.of(1001L, 1003L), run(false).getSuccessPkIds());
        assertEquals("{\"isneednotice\": true}", CACHE.get("1003", String.class));
        assertEquals(List.of(1001L, 1003L), TableStore.rows("cas_flowconfirmlog").stream()
                .map(log -> log.get("detail")).collect(Collectors.toList()));
    }

    /**
     * Collectors.toMap throws on a duplicate user list, so four rows mean one message per user.
     * Users 1 to 3 see only TD-1001 with ¥500.00 received, and user 4 sees both details, one
     * showing $250.50 paid.
     */
    @Test
    void eachReachedUserGetsOneMessageListingOnlyTheirDetails() throws Exception {
        setSetting(1, "{\"isneednotice\": true, \"customusers\": [{\"type\": \"user\", \"id\": 4}]}");
        run(false);
        Map<Object, String> messages = TableStore.rows("msg_message").stream().collect(Collectors.toMap(
                message -> message.get("userids"), message -> message.get("title") + message.getString("content")));
        assertEquals(4, TableStore.rows("msg_message").size());
        for (long userId = 1; userId <= 3; userId++) {
            String message = messages.get(List.of(userId));
            assertTrue(message.startsWith("1笔款项需要认领"));
            assertTrue(message.contains("收款金额：¥500.00，对方户名：Acme Trading Co，交易时间：2026-12-01，交易明细编号：TD-1001"));
            assertFalse(message.contains("TD-1003"));
        }
        String both = messages.get(List.of(4L));
        assertTrue(both.startsWith("2笔款项需要认领") && both.contains("TD-1001") && both.contains("付款金额：$250.50"));
    }

    /**
     * With the switch off nothing is sent. A setting with isneednotice false still lets 1001
     * succeed but sends no message.
     */
    @Test
    void noMessageWhenSwitchedOffOrNoticeNotNeeded() throws Exception {
        row("bei_extendconfig", 0).set("value", false);
        run(false);
        assertTrue(TableStore.rows("msg_message").isEmpty());
        fillStore();
        setSetting(0, "{\"isneednotice\": false, \"customusers\": [{\"type\": \"user\", \"id\": 4}]}");
        assertEquals(List.of(1001L), run(false).getSuccessPkIds());
        assertTrue(TableStore.rows("msg_message").isEmpty());
    }
}
