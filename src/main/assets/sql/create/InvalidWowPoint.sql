CREATE TABLE InvalidWowPoint (
    toBeInvalidWowPoint INTEGER,
    toBeInvalidDate TEXT
);
