/*
 * Gson-mapped answer to the products request: a status and the listed products.
 */
package com.milenor.lxtream.DB;

import java.util.List;

public class RenewProductsNew {
    public int status;
    public List<ProductInfoNew> data;
}
