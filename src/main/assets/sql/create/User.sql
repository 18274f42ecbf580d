CREATE TABLE User (
    userStatus INTEGER,
    aliasAuId TEXT,
    wmMgNumber TEXT,
    creditAissId TEXT,
    userContractAu INTEGER,
    userContractBBC INTEGER,
    userContractElct INTEGER,
    userContractMVNO INTEGER,
    mvnoType INTEGER,
    userConfirmStatus TEXT,
    wmMgPin TEXT,
    wmMg3Pin TEXT,
    prepaidCardStatus INTEGER,
    creditCardStatus INTEGER,
    creditCardContractStatus INTEGER
);
