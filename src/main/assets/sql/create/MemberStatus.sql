CREATE TABLE MemberStatus (
    isReaded INTEGER
);
