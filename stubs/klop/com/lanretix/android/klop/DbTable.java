// Stands in for the location SDK's DbTable (com.lanretix.android.klop), absent from the tree: the column enums of
// the SDK's tables (Database.createTableSql) give each column's SQL type.
package com.lanretix.android.klop;

interface DbTable {
    String getOption();
}
