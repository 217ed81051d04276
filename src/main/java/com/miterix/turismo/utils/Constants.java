/*
 * URL templates for the backend services, all built on HOST, with placeholders in String.format
 * syntax: %d takes numeric ids and %s the token, in argument order, so formatting
 * GET_BUSINESS_BY_ID with 5 and a token gives HOST plus "/services/Business/5?token=" and that
 * token.
 */
package com.miterix.turismo.utils;

public class Constants {

    /**
     * The backend's base address; the system property turismo.host points the app at another one.
     */
    public static final String HOST = System.getProperty("turismo.host", "https://www.apps-backend.example/MT");
    public static final String ENDPOINT = HOST + "/services";
    public static final String AUTHENTICATE = ENDPOINT + "/Identity/Authenticate";
    public static final String GET_CATEGORIES = ENDPOINT + "/Categories?token=%s";
    public static final String GET_BUSINESS_CATALOG = ENDPOINT + "/Business/%d/Catalog?token=%s";
    public static final String GET_BUSINESS_CATALOG_BY_ID = ENDPOINT + "/Business/%d/Catalog/%d?token=%s";
    public static final String GET_BUSINESS_BY_ID = ENDPOINT + "/Business/%d?token=%s";
    public static final String GET_BRANCHES = ENDPOINT + "/Branches?token=%s";
    public static final String GET_BRANCH_PHONES = ENDPOINT + "/Branches/%d/Phones?token=%s";

}
