CREATE TABLE Brand (
    DisplayOrder INTEGER,
    CloseDate TEXT,
    BrandImg TEXT,
    BrandName TEXT,
    BrandText TEXT,
    BrandOutUrl TEXT,
    CloMessage TEXT,
    SmartpassAmenityFlg INTEGER,
    ShopStampFlg INTEGER,
    UpdateDate INTEGER
);
