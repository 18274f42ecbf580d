CREATE TABLE SideMenu (
    groupId INTEGER,
    menuId TEXT,
    title TEXT,
    url TEXT
);
