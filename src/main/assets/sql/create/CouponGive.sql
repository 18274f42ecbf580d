CREATE TABLE CouponGive (
    resultCd TEXT,
    message TEXT,
    url TEXT,
    bannerImage TEXT,
    bannerUrl TEXT
);
