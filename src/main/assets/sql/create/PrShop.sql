CREATE TABLE PrShop (
    DisplayOrder INTEGER,
    PrShopImageUrl TEXT,
    PrShopTitle TEXT,
    PrShopContents TEXT,
    PrShopPageUrl TEXT,
    PrShopEntryMsg TEXT,
    PrShopSmartpassAmenityFlg INTEGER,
    SubmitId TEXT,
    TargetingFlg INTEGER,
    PrShopStampFlg INTEGER,
    UpdateDate INTEGER
);
