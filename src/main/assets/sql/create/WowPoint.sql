CREATE TABLE WowPoint (
    wowPointStatus INTEGER,
    useableWowPoint INTEGER,
    useablePointWowTotal INTEGER
);
