CREATE TABLE PointUse (
    itemId TEXT,
    titleText TEXT,
    detailText TEXT,
    outUrl TEXT,
    dispImg TEXT,
    lastConfirmTime TEXT,
    lastUpdateTime TEXT,
    displayOrder INTEGER
);
