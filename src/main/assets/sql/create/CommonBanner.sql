CREATE TABLE CommonBanner (
    id TEXT,
    gaName TEXT,
    openDate TEXT,
    closeDate TEXT,
    url TEXT,
    image TEXT
);
