CREATE TABLE CreditInfo (
    creditCardStatus INTEGER,
    tkiZenSday TEXT,
    tkiZenSkg INTEGER,
    tkiSday TEXT,
    tkiSkg INTEGER,
    tkiYtiSday TEXT,
    tkiYtiSkg INTEGER,
    tkiDispSday TEXT,
    tkiDispSkg INTEGER,
    brdKrkMemSbt INTEGER,
    brdSbt INTEGER,
    crdSbt TEXT,
    hnnKzkHanKbn INTEGER,
    UpdateDate INTEGER
);
