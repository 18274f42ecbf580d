CREATE TABLE Info (
    DisplayOrder INTEGER,
    InfoID TEXT PRIMARY KEY,
    OpenDate TEXT,
    CloseDate TEXT,
    InfoText1 TEXT,
    InfoText2 TEXT,
    InfoOutUrl TEXT,
    InfoPopup INTEGER,
    TargetingFlg INTEGER,
    NewFlg INTEGER,
    UpdateDate INTEGER
);
