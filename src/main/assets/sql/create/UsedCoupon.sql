CREATE TABLE UsedCoupon (
    usedCouponId TEXT,
    usedTime TEXT
);
