CREATE TABLE Category (
    categoryCd TEXT,
    categoryLargeName TEXT,
    categorySmallName TEXT
);
