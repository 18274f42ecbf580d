CREATE TABLE EsyInfo (
    kantanStatus INTEGER,
    chargeUseAbds INTEGER,
    chargeUseAbleBalAmt INTEGER,
    chargeUseDisableReason TEXT,
    acptStat INTEGER,
    payUseRulesVer INTEGER,
    payUseRulesAcptVer INTEGER,
    payUseRules TEXT,
    payUseRulesChg TEXT,
    crdtlmtContent TEXT,
    crdtlmtGrp TEXT,
    useLimitAmtSet INTEGER,
    allTotalAmt INTEGER,
    availableAmt INTEGER,
    limitAmt INTEGER
);
