CREATE TABLE PrepaidInfo (
    prepaidCardStatus INTEGER,
    displayBalance INTEGER,
    displayCashBalance INTEGER,
    displayPrepaidBalance INTEGER,
    UpdateDate INTEGER,
    qrPrepaidCardStatus INTEGER,
    userStatusCode TEXT,
    physicalCardStatus INTEGER
);
