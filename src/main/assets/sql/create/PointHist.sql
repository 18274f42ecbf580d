CREATE TABLE PointHist (
    pointHpnDate TEXT,
    pointProcName TEXT,
    point INTEGER,
    pointObtnExpctDate TEXT,
    pointType TEXT,
    commodity TEXT
);
