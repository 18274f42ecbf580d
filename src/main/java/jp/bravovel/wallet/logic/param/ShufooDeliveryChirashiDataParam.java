/*
 * Carries thirteen string values for a delivery data request, among them a position, a zip code,
 * paging, sort and several ids. The nested Builder collects them through chained setters, and
 * build passes them to a private constructor that stores them unchanged. The resulting object
 * exposes each value only through its getter and, unlike the top-screen parameter class, keeps no
 * ordered key/value list.
 */
package jp.bravovel.wallet.logic.param;

import jp.bravovel.wallet.model.RequestParameter;

public class ShufooDeliveryChirashiDataParam extends RequestParameter {

    private String siteId;
    private String lat;
    private String lng;
    private String zipcode;
    private String category;
    private String pageNumber;
    private String pageSize;
    private String type;
    private String sort;
    private String responseFormat;
    private String groupId;
    private String companyId;
    private String allianceId;

    /**
     * Private, so instances come only from Builder.build; each argument is stored as given, with
     * no parsing or checks.
     */
    private ShufooDeliveryChirashiDataParam(String siteId, String lat, String lng, String zipcode, String category, String pageNumber, String pageSize, String type, String sort, String responseFormat, String groupId, String companyId, String allianceId) {
        this.siteId = siteId;
        this.lat = lat;
        this.lng = lng;
        this.zipcode = zipcode;
        this.category = category;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.type = type;
        this.sort = sort;
        this.responseFormat = responseFormat;
        this.groupId = groupId;
        this.companyId = companyId;
        this.allianceId = allianceId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCategory() {
        return category;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public String getResponseFormat() {
        return responseFormat;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    /**
     * Every value stays a String, including lat, lng, pageNumber and pageSize, so nothing here
     * checks that they are numeric or in range, and an unset field reaches the constructor as
     * null.
     */
    public static class Builder {
        /**
         * siteId and allianceId start from fixed default strings and responseFormat from "json";
         * the remaining ten fields start null.
         */
        private String siteId = "YOUR_SHUFOO_SITE_ID";
        private String lat;
        private String lng;
        private String zipcode;
        private String category;
        private String pageNumber;
        private String pageSize;
        private String type;
        private String sort;
        private String responseFormat = "json";
        private String groupId;
        private String companyId;
        private String allianceId = "YOUR_SHUFOO_ALLIANCE_ID";

        /**
         * Setters overwrite without checks, so passing null here, to setResponseFormat or to
         * setAllianceId replaces the default with null in the built object.
         */
        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setLat(String lat) {
            this.lat = lat;
            return this;
        }

        public Builder setLng(String lng) {
            this.lng = lng;
            return this;
        }

        public Builder setZipcode(String zipcode) {
            this.zipcode = zipcode;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * Page values are taken as text, for example "1" and "20", and passed along unchanged.
         */
        public Builder setPageNumber(String pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        public Builder setPageSize(String pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setSort(String sort) {
            this.sort = sort;
            return this;
        }

        public Builder setResponseFormat(String responseFormat) {
            this.responseFormat = responseFormat;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder setAllianceId(String allianceId) {
            this.allianceId = allianceId;
            return this;
        }

        /**
         * Arguments must follow the constructor's order exactly; because all thirteen are Strings,
         * swapping two of them, such as lat and lng, would still compile and silently store each
         * value under the wrong getter.
         */
        public ShufooDeliveryChirashiDataParam build() {
            return new ShufooDeliveryChirashiDataParam(
                    siteId,
                    lat,
                    lng,
                    zipcode,
                    category,
                    pageNumber,
                    pageSize,
                    type,
                    sort,
                    responseFormat,
                    groupId,
                    companyId,
                    allianceId);
        }
    }
}
