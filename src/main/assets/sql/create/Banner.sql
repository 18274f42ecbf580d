CREATE TABLE Banner (
    bannerId TEXT,
    openDate TEXT,
    closeDate TEXT,
    bannerOutUrl TEXT,
    bannerImg TEXT,
    targetingFlg INTEGER
);
