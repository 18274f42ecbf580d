CREATE TABLE StageInfo (
    csType TEXT,
    stageInfo TEXT,
    stageInfoGetDate TEXT
);
