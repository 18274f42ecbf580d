CREATE TABLE NearbyShop (
    DisplayOrder INTEGER,
    BannerUrl TEXT,
    BrandName TEXT,
    Contents TEXT,
    LinkUrl TEXT,
    EntryMsg TEXT,
    SmartpassAmenityFlg INTEGER,
    ShopName TEXT,
    StampFlg INTEGER,
    UpdateDate INTEGER
);
