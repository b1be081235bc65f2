/*
 * Gson-mapped answer to the key request: a status, a publishable key and a gateway type.
 */
package com.milenor.lxtream.DB;

public class PublicKeyEntry {
    public int status;
    public String api_publish_key;
    public String gateway_type;
}
