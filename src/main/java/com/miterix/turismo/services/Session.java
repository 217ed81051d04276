/*
 * Holds one process-wide token string; null until some code assigns it.
 */
package com.miterix.turismo.services;

public class Session {

    public static String TOKEN = null;
}
