CREATE TABLE PointInfo (
    pointStatus INTEGER,
    useableCmnPoint INTEGER,
    useableAuIdPoint INTEGER,
    useablePontaPoint INTEGER,
    useablePointTotal INTEGER,
    tempObtnPoint INTEGER,
    pointUseable INTEGER,
    pontaLink TEXT,
    UpdateDate INTEGER
);
