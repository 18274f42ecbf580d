DROP TABLE IF EXISTS BusinessCategory;
