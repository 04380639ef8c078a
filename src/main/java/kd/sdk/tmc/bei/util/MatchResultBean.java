/*
 * Immutable result of rule matching that pairs a transaction detail id with the id of the rule
 * entry it matched and that rule's name; RecPayRuleMatchUtil adds one per matched detail.
 */
package kd.sdk.tmc.bei.util;

/**
 * description : 交易明细与收付规则分录的匹配结果
 */
public class MatchResultBean {

    private final Object id;
    private final Object entryRuleId;
    private final String newRuleName;

    public MatchResultBean(Object id, Object entryRuleId, String newRuleName) {
        this.id = id;
        this.entryRuleId = entryRuleId;
        this.newRuleName = newRuleName;
    }

    public Object getId() {
        return id;
    }

    public Object getEntryRuleId() {
        return entryRuleId;
    }

    public String getNewRuleName() {
        return newRuleName;
    }
}
