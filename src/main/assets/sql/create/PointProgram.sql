CREATE TABLE PointProgram (
    httpResCd INTEGER,
    resultCd TEXT,
    badgeDate TEXT
);
