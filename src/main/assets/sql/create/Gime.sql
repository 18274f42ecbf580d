CREATE TABLE Gime (
    httpResCd INTEGER,
    resultCd TEXT
);
