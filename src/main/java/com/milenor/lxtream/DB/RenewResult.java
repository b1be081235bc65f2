package com.milenor.lxtream.DB;

/** The server's answer to an order: EXECUTE_SUCCESS, CODE_FOUND or EXECUTE_FAIL, with its message. */
public class RenewResult {
    public String resultStatusCode;
    public String message;
}
