// Stands in for the ad-id sync SDK's reply model (com.briravio.nazs.model.Response), absent from the tree:
// the JSON reply that Nazs.sendId reads (result is compared with ResponseCodes).
package com.briravio.nazs.model;

public class Response {
    public int result;
}
