// Stands in for the location SDK's Client (com.lanretix.android.klop), absent from the tree: one row of the SDK's
// CLIENT_TABLE (an app using the SDK, its agreement, operating mode, library version, POI categories and token),
// read and written through Database (own tables) or the KlopProvider of another package.
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

class Client {
    enum CLIENT_TABLE implements DbTable {
        _id("INTEGER PRIMARY KEY AUTOINCREMENT"),
        PACKAGE_NAME("TEXT NOT NULL UNIQUE"),
        AGREEMENT("INTEGER DEFAULT 0"),
        OPERATING_MODE("INTEGER DEFAULT 0"),
        LIB_VERSION("TEXT"),
        POI_CATEGORY_IDS("INTEGER DEFAULT 0"),
        IPDB_TOKEN("TEXT");

        private final String mOption;

        CLIENT_TABLE(String option) {
            mOption = option;
        }

        @Override
        public String getOption() {
            return mOption;
        }
    }

    /** AUTHENTICITY: clients whose agreement is given (mAgreement > 0). */
    enum Condition { AUTHENTICITY }

    String mPackageName;
    int mAgreement;
    int mOperatingMode;
    String mLibVersion = "";
    int mPoiCategoryIds;
    String mIpdbToken;

    boolean canGetLocation() {
        return mAgreement > 0;
    }

    ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put(CLIENT_TABLE.PACKAGE_NAME.name(), mPackageName);
        v.put(CLIENT_TABLE.AGREEMENT.name(), mAgreement);
        v.put(CLIENT_TABLE.OPERATING_MODE.name(), mOperatingMode);
        v.put(CLIENT_TABLE.LIB_VERSION.name(), mLibVersion);
        v.put(CLIENT_TABLE.POI_CATEGORY_IDS.name(), mPoiCategoryIds);
        v.put(CLIENT_TABLE.IPDB_TOKEN.name(), mIpdbToken);
        return v;
    }

    static List<Client> toList(Cursor c, Condition condition) {
        List<Client> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            Client client = new Client();
            client.mPackageName = c.getString(c.getColumnIndexOrThrow(CLIENT_TABLE.PACKAGE_NAME.name()));
            client.mAgreement = c.getInt(c.getColumnIndexOrThrow(CLIENT_TABLE.AGREEMENT.name()));
            client.mOperatingMode = c.getInt(c.getColumnIndexOrThrow(CLIENT_TABLE.OPERATING_MODE.name()));
            String version = c.getString(c.getColumnIndexOrThrow(CLIENT_TABLE.LIB_VERSION.name()));
            client.mLibVersion = version != null ? version : "";
            client.mPoiCategoryIds = c.getInt(c.getColumnIndexOrThrow(CLIENT_TABLE.POI_CATEGORY_IDS.name()));
            client.mIpdbToken = c.getString(c.getColumnIndexOrThrow(CLIENT_TABLE.IPDB_TOKEN.name()));
            if (condition != Condition.AUTHENTICITY || client.canGetLocation()) {
                list.add(client);
            }
        }
        return list;
    }

    private static List<Client> select(Context context, String where, String[] args, Condition condition) {
        Cursor c = Database.select(context, "CLIENT_TABLE", where, args, null, null);
        try {
            return toList(c, condition);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The own table's row of packageName, or null. */
    static Client get(Context context, String packageName) {
        List<Client> list = select(context, CLIENT_TABLE.PACKAGE_NAME + "=?", new String[]{packageName}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    static List<Client> gets(Context context) {
        return select(context, null, null, null);
    }

    static List<Client> gets(Context context, Condition condition) {
        return select(context, null, null, condition);
    }

    /** The rows of the SDK's table held by masterPackage (through its KlopProvider when it is another app). */
    static List<Client> gets(Context context, String masterPackage) {
        if (masterPackage == null || masterPackage.equals(context.getPackageName())) {
            return gets(context);
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(KlopProvider.getUri(masterPackage, KlopProvider.PATH_CLIENT),
                    null, null, null, null);
            return toList(c, null);
        } catch (RuntimeException e) {
            Log.d("Client", e);
            return new ArrayList<>();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Writes client's row into the table held by toPackage (update, else insert). */
    static boolean save(Context context, String toPackage, Client client, boolean notify, boolean isTransaction) {
        ContentValues values = client.toContentValues();
        if (toPackage.equals(context.getPackageName())) {
            if (Database.update(context, "CLIENT_TABLE", CLIENT_TABLE.PACKAGE_NAME + "=?",
                    new String[]{client.mPackageName}, values) > 0) {
                return true;
            }
            return Database.insert(context, "CLIENT_TABLE", values) >= 0;
        }
        Uri uri = KlopProvider.getUri(toPackage, KlopProvider.PATH_CLIENT_PACKAGE + client.mPackageName);
        if (context.getContentResolver().update(uri, values, null, null) > 0) {
            return true;
        }
        return context.getContentResolver().insert(KlopProvider.getUri(toPackage, KlopProvider.PATH_CLIENT), values) != null;
    }
}
