CREATE TABLE Jbank (
    jbankStatus INTEGER,
    bookBalance INTEGER,
    totalTDBal INTEGER,
    totalSDBal INTEGER,
    availableALLBalanceLcy INTEGER,
    totalALLTDBalLcy INTEGER,
    totalALLSDBalLcy INTEGER,
    totalAvailableBalanceLcy INTEGER
);
