CREATE TABLE ControlUrl (
    listType INTEGER,
    url TEXT
);
