CREATE TABLE FooterBadge (
    footerbadgeId TEXT,
    badgeId INTEGER,
    openDate TEXT,
    closeDate TEXT,
    openedFlg INTEGER
);
