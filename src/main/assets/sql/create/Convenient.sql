CREATE TABLE Convenient (
    convenientId TEXT,
    priority INTEGER,
    openDate TEXT,
    closeDate TEXT,
    convenientOutUrl TEXT,
    convenientImg TEXT,
    convenientTitle TEXT,
    convenientText TEXT
);
