/*
 * Names the HTTP status codes 200 and 201 as int constants.
 */
package jp.bravovel.wallet.constants;

public class HttpConst {

    public static final int OK = 200;
    public static final int CREATED = 201;
}
