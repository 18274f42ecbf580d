CREATE TABLE Quiche (
    httpResCd INTEGER,
    resultCd TEXT,
    onetmBarCd TEXT,
    onetmQrCd TEXT,
    paySerNo TEXT
);
