package com.milenor.lxtream.DB;

import java.util.List;

/** A renewal product as the server lists it; produc_valid is its validity in months. */
public class ProductInfoNew {
    public String produc_name;
    public String produc_sku;
    public String produc_type;
    public String produc_valid;
    public String currency;
    public List<Currency> price_by_currency;
}
