CREATE TABLE CampAdgene (
    campaignId TEXT,
    priority INTEGER,
    openDate TEXT,
    closeDate TEXT,
    campaignOutUrl TEXT,
    campaignImg TEXT,
    adgType INTEGER,
    adgIosId TEXT,
    adgIosId2 TEXT,
    adgAndId TEXT,
    adgTitle TEXT,
    adgOwner TEXT,
    readFlg INTEGER
);
