/*
 * Sends claim notices for bank transaction details by matching each detail to a receive/pay rule
 * entry and turning that entry's notify setting into a notice. Details with a usable notice are
 * cached and pushed through the "pushandsave" operation, and the rest are reported as errors.
 * process fills successPkIdList and ruleNoticeForMsg, which the commit listener, afterProcess and
 * noticeMessage read later, so process must run first on the same instance. After the transaction
 * commits, rule names are written for succeeded ids. afterProcess then logs those ids and, on a
 * pooled thread, sends each user one message listing their details.
 */
package kd.tmc.bei.business.opservice.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.sdk.tmc.bei.util.MatchResultBean;
import kd.sdk.tmc.bei.util.RecPayRuleMatchUtil;
import kd.tmc.bei.business.helper.CasFlowConfirmLogHelper;
import kd.tmc.bei.business.helper.RecClaimHelper;
import kd.tmc.bei.common.helper.BeiHelper;
import kd.tmc.bei.common.helper.ExtendConfigHelper;
import kd.tmc.bei.common.helper.OperateServiceHelper;
import kd.tmc.bei.common.param.ClaimNoticeMesParam;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcAppCache;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * description : 通知认领
 *
 */
public class NoticeClaimService extends AbstractTmcBizOppService {

    /**
     * Static cache shared by all instances; process stores each detail's notice JSON under its id
     * and the rule name under the id followed by "rulesname".
     */
    private static final IAppCache cache = TmcAppCache.get("cas", "intelrec", "claim");
    private static final Log LOGGER = LogFactory.getLog(NoticeClaimService.class);
    /**
     * Replaced by the pushandsave success ids and stays an empty list when nothing is pushed; the
     * commit listener, afterProcess and noticeMessage all use it as the set of succeeded details.
     */
    private List<Object> successPkIdList = new ArrayList<>(10);
    /**
     * Stays null unless some detail succeeded and ExtendConfigHelper.shouldSendClaimMsg() is true;
     * afterProcess sends nothing while it is empty.
     */
    private Map<String, String> ruleNoticeForMsg;

    /**
     * Names the fields requested for the entities handed to process.
     */
    public List<String> getSelector() {
        List<String> lst = new ArrayList<>(3);
        lst.add("receredtype");
        lst.add("claimnoticebillno");
        lst.add("debitamount");
        lst.add("creditamount");
        lst.add("rulename");
        return lst;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> successDetails = new ArrayList<>(10);
        List<DynamicObject> failDetails = new ArrayList<>(10);
        Map<String, String> ruleNotice = new HashMap<>(16);

        // 执行规则获取匹配接收方案id
        Object[] unNoticeIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray();
        // All selected ids are matched in one call; an id with no bean has no matched rule entry
        // and ends in failDetails.
        List<MatchResultBean> matchResultBeanList = RecPayRuleMatchUtil.matchNoticeClaim(unNoticeIds);
        Set<Object> entryRuleIdSet = matchResultBeanList.stream().map(MatchResultBean::getEntryRuleId).collect(Collectors.toSet());
        // Beans are keyed by detail id, and when an id appears twice the later bean wins.
        Map<Object, MatchResultBean> matchResultBeanMap = matchResultBeanList.stream().collect(Collectors.toMap(MatchResultBean::getId, e -> e, (v1, v2) -> v2));

        // 根据匹配的接收方案id获取接收方案
        DynamicObjectCollection ruleList = QueryServiceHelper.query("cas_recpayrule",
                "entryentity.id,entryentity.e_savenotifi_TAG",
                new QFilter[]{new QFilter("entryentity.id", "in", entryRuleIdSet)});
        // Rule rows are keyed by entry id so each detail finds its entry in one lookup; duplicate
        // entry ids keep the last row.
        Map<Object, DynamicObject> ruleMap = ruleList.stream().collect(Collectors.toMap(
                e -> e.get("entryentity.id"), e -> e, (v1, v2) -> v2));
        // Read by the commit listener after process returns, so it must keep every succeeded id's
        // rule name.
        Map<Object, String> ruleNameMap = new HashMap<>(dataEntities.length);


        for(DynamicObject dataEntity : dataEntities) {
            Object id = dataEntity.getPkValue();
            // 本单据的接收方案执行结果
            DynamicObject ruleResult = null;
            // 根据规则执行结果获取方案id再获取方案
            MatchResultBean matchResultBean = matchResultBeanMap.get(id);
            // Replaced by the bean's rule name whenever a bean exists; without a bean the detail
            // fails, so this default is never cached.
            String ruleName = " ";
            if (matchResultBean != null) {
                ruleResult = ruleMap.get(matchResultBean.getEntryRuleId());
                ruleName = matchResultBean.getNewRuleName();
            }

            // Set to false only when an expanded notify setting says no notice is needed; the
            // detail still succeeds and is cached, but it gets no message.
            boolean isneedclaim = true;
            if (ruleResult != null) {
                // 将接收方案TAG字段转换为方案认领人
                String notify = ruleResult.getString("entryentity.e_savenotifi_TAG");
                // Only settings containing "customusers" are expanded into a notice object; any
                // other non-blank setting is cached unchanged and counts as success.
                if (StringUtils.isNotEmpty(notify) && notify.contains("customusers")) {
                    Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(notify, Map.class);
                    data.put("billid", id); // 流水单据id
                    data.put("ruleentryid", matchResultBean.getEntryRuleId()); // 方案id
                    // The bill id and rule entry id are added first because the "claim" expansion
                    // receives them inside the same map.
                    data = RecClaimHelper.getNoticeObjectExt(data, "claim");
                    // 无需通知的不发送认领通知消息
                    Object needclaim = data.get("isneednotice");
                    // isneednotice must be present and Boolean true, so a missing flag skips the
                    // message in the same way as false; the else branch keeps the unexpanded
                    // notify string.
                    if (EmptyUtil.isNoEmpty(needclaim) && (Boolean) needclaim) {
                        notify = SerializationUtils.toJsonString(data);

                        // 检查是否有符合要求的用户，如果没有进行提示
                        if (!RecClaimHelper.checkEnableUserExist(data)) {
                            LOGGER.info("选定的认领用户组或角色中不存在可用状态的用户，无法提交通知认领。");
                            notify = null;
                        }
                    } else {
                        isneedclaim = false;
                    }
                }
                // 处理成功
                if (StringUtils.isNotBlank(notify)) {
                    successDetails.add(dataEntity);
                    // 缓存通知内容和规则名称
                    cache.put(id.toString(), notify);
                    cache.put(id + "rulesname", ruleName);
                    // 缓存通知内容，用于afterProcess后单独发送消息
                    if (isneedclaim) {
                        ruleNotice.put(id.toString(), notify);
                    }
                    // 用于事务提交后更新规则名称
                    ruleNameMap.put(id, ruleName);
                } else {
                    failDetails.add(dataEntity);
                }
            } else {
                failDetails.add(dataEntity);
            }
        }

        // 处理成功的，执行下推并保存
        if (!successDetails.isEmpty()) {
            LOGGER.info("pushandsave:{}", successDetails);
            // Only successful details are pushed, by their "id" values; errors come back in the
            // result rather than as exceptions.
            OperationResult operationResult = OperateServiceHelper.execOperateWithoutThrow("pushandsave", "bei_transdetail_cas",
                    successDetails.stream().map(e -> e.get("id")).toArray(), OperateOption.create());
            // 记录成功和失败信息
            successPkIdList = operationResult.getSuccessPkIds();
            List<IOperateInfo> allErrorOrValidateInfoList = operationResult.getAllErrorOrValidateInfo();
            if (!allErrorOrValidateInfoList.isEmpty()) {
                // 把保存后的信息写到主界面
                allErrorOrValidateInfoList.forEach(errInfo -> {
                    // Every error or validation message is copied into this operation's result at
                    // Error level; the error code is kept only when the source is an
                    // OperateErrorInfo.
                    OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                    operateErrorInfo.setLevel(ErrorLevel.Error);
                    operateErrorInfo.setPkValue(errInfo.getPkValue());
                    operateErrorInfo.setTitle(errInfo.getTitle());
                    operateErrorInfo.setMessage(errInfo.getMessage());
                    if (errInfo instanceof OperateErrorInfo) {
                        operateErrorInfo.setErrorCode(((OperateErrorInfo) errInfo).getErrorCode());
                    }
                    this.operationResult.addErrorInfo(operateErrorInfo);
                });
            }

            // 发送消息
            if (ExtendConfigHelper.shouldSendClaimMsg()) {
                // The notice map becomes visible to afterProcess only when claim messages are
                // enabled.
                ruleNoticeForMsg = ruleNotice;
            }

            // 保存规则名称，在事务结束之后触发
            TX.addCommitListener(new CommitListener() {
                @Override
                public void onEnded(boolean rollbacked) {
                    if (!rollbacked) {
                        Map<Object, String> updateRuleNameMap = new HashMap<>(successPkIdList.size());
                        for (Object successId : successPkIdList) {
                            updateRuleNameMap.put(successId, ruleNameMap.get(successId));
                        }
                        RecClaimHelper.updateRuleName(updateRuleNameMap);
                    }
                }
            });
        }

        // 处理失败的，提示用户未找到认领人
        if (!failDetails.isEmpty()) {
            // Each failed detail gets an error that shows its billno and says no rule entry or
            // claim user could be resolved.
            failDetails.forEach(detail -> {
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                operateErrorInfo.setLevel(ErrorLevel.Error);
                operateErrorInfo.setPkValue(detail.getPkValue());
                operateErrorInfo.setMessage(String.format(ResManager.loadKDString("%s：无法按方案通知认领，可能是未进行规则设置，或未适配到方案。可指定参与认领用户信息后发起通知。", "ClaimRecWorkbenchList_1", "tmc-bei-business", new Object[0]), detail.get("billno")));
                this.operationResult.addErrorInfo(operateErrorInfo);
            });
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // Success ids from pushandsave replace this operation's own; saveNoticeLog expects each of
        // them to be a Long because of the cast.
        operationResult.setSuccessPkIds(successPkIdList);
        // 记录日志
        CasFlowConfirmLogHelper.saveNoticeLog(successPkIdList.stream().map(id -> (Long) id).collect(Collectors.toList()));

        // 发送消息
        if (EmptyUtil.isNoEmpty(ruleNoticeForMsg)) {
            // A local copy is passed to the task so that the pooled task reads this run's map. The
            // task carries the request context, and any exception is logged and not passed back to
            // the caller.
            Map<String, String> ruleNoticeForMsgFinal = ruleNoticeForMsg;
            ThreadPools.executeOnceIncludeRequestContext("NoticeClaimMessage", () -> {
                try {
                    noticeMessage(ruleNoticeForMsgFinal);
                } catch (Exception e) {
                    LOGGER.error("noticeClaim send message error", e);
                }
            });
        }
    }

    /**
     * 发送消息
     *
     * @param ruleNotice 人员通知对象
     */
    private void noticeMessage(Map<String, String> ruleNotice) {
        // 计算所有人
        Set<Long> allUserId = new HashSet<>();
        // Maps each user to the detail ids they must be told about; LinkedHashSet keeps the
        // details in the order the notices were read.
        Map<Long, Set<Long>> userIdWithDetailsMap = new HashMap<>(ruleNotice.size());
        for (Map.Entry<String, String> rule : ruleNotice.entrySet()) {
            // Each value is the notice JSON built in process; the four id lists it may hold are
            // merged into one set of users for this detail.
            Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(rule.getValue(), Map.class);
            List<Long> userGroupids = (List<Long>) map.get("usergroupids");
            List<Long> orgids = (List<Long>) map.get("orgids");
            List<String> roleids = (List<String>) map.get("roleids");
            List<Object> userids = (List<Object>) map.get("userids");

            Set<Long> userIds = new HashSet<>();
            // Users are collected from user groups, organisations, roles and explicit user ids;
            // the HashSet removes users found in more than one source.
            if (!EmptyUtil.isEmpty(userGroupids)) {
                userIds.addAll(RecClaimHelper.getGroupUserIds(userGroupids));
            }

            if (!EmptyUtil.isEmpty(orgids)) {
                userIds.addAll(UserServiceHelper.getAllUsersOfOrg(0, orgids,
                        true, false));
            }

            if (!EmptyUtil.isEmpty(roleids)) {
                for (String roleid : roleids) {
                    userIds.addAll(PermissionServiceHelper.getUsersByRoleID(String.valueOf(roleid)));
                }
            }

            if (!EmptyUtil.isEmpty(userids)) {
                // Empty entries are dropped and the rest are converted through toString, then only
                // users reported as enabled are kept.
                List<Long> selectUserIds = userids.stream().filter(EmptyUtil::isNoEmpty).map(u -> Long.valueOf(u.toString())).collect(Collectors.toList());
                Map<Long, Boolean> enableMap = UserServiceHelper.isUserEnable(selectUserIds);
                List<Long> enableUserIds = enableMap.entrySet()
                        .stream().filter(Map.Entry::getValue)
                        .map(Map.Entry::getKey).collect(Collectors.toList());
                userIds.addAll(enableUserIds);
            }

            // The map key is the detail id as a string, so it is parsed back to Long to match the
            // queried "id" values.
            for (Long userId : userIds) {
                Set<Long> detailIds = userIdWithDetailsMap.computeIfAbsent(userId, k -> new LinkedHashSet<>(10));
                detailIds.add(Long.valueOf(rule.getKey()));
            }

            allUserId.addAll(userIds);
        }

        // The query is limited to successPkIdList, so notices for details whose push failed find
        // no row and send no message.
        DynamicObjectCollection details = QueryServiceHelper.query("bei_transdetail_cas",
                "id,claimnoticebillno,creditamount,debitamount,bizdate,oppunit,billno,currency.sign currencysign",
                new QFilter("id", "in", successPkIdList).toArray());

        // One message is built per user, listing only the details mapped to that user.
        for (Long userId : allUserId) {
            Set<Long> detailIds = userIdWithDetailsMap.get(userId);
            if (EmptyUtil.isNoEmpty(detailIds)) {
                Set<DynamicObject> currentUserdetailSet = details.stream()
                        .filter(d -> detailIds.contains(d.getLong("id")))
                        .collect(Collectors.toCollection(LinkedHashSet::new));

                if (!currentUserdetailSet.isEmpty()) {
                    // 拼接消息内容
                    StringBuilder msgContent = new StringBuilder();
                    msgContent.append(ResManager.loadKDString("请进入“资金结算”或“出纳”应用，“收付认领>认领公告”菜单进行处理。", "NoticeClaimService_1", "tmc-bei-business", new Object[0]));
                    for (DynamicObject detail : currentUserdetailSet) {
                        msgContent.append("\n");
                        BigDecimal recAmount = detail.getBigDecimal("creditamount");
                        BigDecimal payAmount = detail.getBigDecimal("debitamount");

                        String claimBillNo = detail.getString("claimnoticebillno");
                        String currencySign = detail.getString("currencysign");
                        // A non-zero credit amount marks a receipt, and otherwise the detail is a
                        // payment using the debit amount. For example, credit 0 and debit 500
                        // gives the payment text with amount 500, formatted to two decimals.
                        String bizType = recAmount.compareTo(BigDecimal.ZERO) != 0 ? ResManager.loadKDString("收款", "NoticeClaimService_2", "tmc-bei-business", new Object[0]) : ResManager.loadKDString("付款", "NoticeClaimService_3", "tmc-bei-business", new Object[0]);

                        BigDecimal amount = recAmount.compareTo(BigDecimal.ZERO) != 0 ? recAmount : payAmount;
                        String amountStr = BeiHelper.formatDecimal(amount, 2);

                        // Fills the claim notice bill number, receipt or payment text, currency
                        // sign, amount, counterparty, business date as yyyy-MM-dd, and detail
                        // billno.
                        String msg = String.format(ResManager.loadKDString("认领通知单：%1$s，%2$s金额：%3$s%4$s，对方户名：%5$s，交易时间：%6$s，交易明细编号：%7$s。", "NoticeClaimService_4", "tmc-bei-business", new Object[0]),
                                claimBillNo, bizType, currencySign, amountStr, detail
                                        .getString("oppunit"),
                                DateUtils.formatString(detail
                                        .getDate("bizdate"), "yyyy-MM-dd"), detail
                                        .getString("billno"));
                        msgContent.append(msg);
                    }

                    ClaimNoticeMesParam param = new ClaimNoticeMesParam();
                    param.setTag(ResManager.loadKDString("收付认领", "NoticeClaimService_5", "tmc-bei-business", new Object[0]));
                    // The title shows how many details this user must claim; for example, three
                    // matching details gives a count of 3.
                    param.setTitle(String.format(ResManager.loadKDString("%s笔款项需要认领，请尽快处理。", "NoticeClaimService_6", "tmc-bei-business", new Object[0]), currentUserdetailSet.size()));
                    param.setContent(msgContent.toString());
                    // Each message has exactly one recipient, so users who share a detail still
                    // get separate messages.
                    param.setUserIds(Stream.of(userId).collect(Collectors.toSet()));
                    param.setNoticeType("notice");

                    // 发送消息
                    RecClaimHelper.sendNoticeMessage(param);
                }
            }
        }
    }



}
