CREATE TABLE BusinessCategory (
    businessCategoryId TEXT,
    businessCategoryName TEXT
);
