CREATE TABLE InvalidPointInfo (
    toBeInvalidCmnPoint INTEGER,
    toBeInvalidAuIdPoint INTEGER,
    toBeInvalidPontaPoint INTEGER,
    toBeInvalidPointTotal INTEGER,
    toBeInvalidDate TEXT
);
