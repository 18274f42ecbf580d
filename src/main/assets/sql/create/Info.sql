CREATE TABLE Info (
    DisplayOrder INTEGER,
    InfoID TEXT,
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
