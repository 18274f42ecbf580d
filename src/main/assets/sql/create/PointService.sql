CREATE TABLE PointService (
    itemId TEXT,
    DisplayOrder INTEGER,
    titleText TEXT,
    detailText TEXT,
    outUrl TEXT,
    lastConfirmTime TEXT,
    lastUpdateTime TEXT,
    dispImg TEXT
);
