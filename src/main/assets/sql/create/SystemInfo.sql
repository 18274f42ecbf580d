CREATE TABLE SystemInfo (
    InfoKey TEXT,
    InfoSequence INTEGER,
    InfoValue TEXT
);
