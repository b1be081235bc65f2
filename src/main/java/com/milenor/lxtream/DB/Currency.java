package com.milenor.lxtream.DB;

/** A product's price in one currency. */
public class Currency {
    public String currency;
    public String price;
}
