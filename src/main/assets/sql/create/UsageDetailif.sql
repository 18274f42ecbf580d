CREATE TABLE UsageDetailif (
    preSumAmount INTEGER,
    preFinalGetDatetime TEXT,
    creSumAmount INTEGER,
    creFinalGetDatetime TEXT,
    handSumAmount INTEGER,
    creSelfSumAmount INTEGER,
    commonSumAmount INTEGER,
    commonSelfSumAmount INTEGER,
    usedStartYearMonth TEXT,
    changeablePayFlg TEXT,
    reasonCd TEXT,
    esySumAmount INTEGER,
    esyFinalGetDatetime TEXT,
    qrFinalGetDatetime TEXT
);
