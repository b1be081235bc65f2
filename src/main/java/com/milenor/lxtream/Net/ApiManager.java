/*
 * Declares the renewal server's four HTTP calls as a Retrofit interface and wraps each in a static
 * method that the screens subscribe to. The interface is built once, on first use, from the
 * server_url string resource. Gson turns JSON answers into the DB classes, and an RxJava2 adapter
 * subscribes on the io scheduler. Each wrapper then adds observeOn, so results and errors reach
 * the main thread. The two GETs send their arguments as query parameters, and the two POSTs send
 * theirs as form-encoded fields named by the annotations.
 */
package com.milenor.lxtream.Net;

import com.milenor.lxtream.App;
import com.milenor.lxtream.DB.PublicKeyEntry;
import com.milenor.lxtream.DB.RenewProductsNew;
import com.milenor.lxtream.DB.RenewResult;
import com.milenor.lxtream.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The renewal server's calls; each runs on the io scheduler and answers on the main thread. */
public class ApiManager {
    /**
     * Built lazily by service(); null until the first call.
     */
    private static RenewService service;

    interface RenewService {
        /**
         * The paths are relative, so they are resolved against the base URL's path.
         */
        @GET("renew/products")
        Observable<RenewProductsNew> getRenewProductsByToken(@Query("token") String token);

        @GET("renew/key")
        Observable<PublicKeyEntry> getKey(@Query("token") String token, @Query("payment") String payment);

        /**
         * Field names are the server's parameter names. A null argument leaves its field out of
         * the body, and amount is sent as the Float's string form.
         */
        @FormUrlEncoded
        @POST("renew/payment")
        Observable<RenewResult> sendPaymentData(@Field("stripeToken") String stripeToken, @Field("email") String email,
                @Field("name") String name, @Field("amount") Float amount, @Field("currency") String currency,
                @Field("activeCode") String activeCode, @Field("orderNumber") String orderNumber, @Field("sku") String sku,
                @Field("productName") String productName, @Field("ip") String ip, @Field("token") String token,
                @Field("gatewayType") String gatewayType, @Field("quantity") String quantity, @Field("payment") String payment);

        @FormUrlEncoded
        @POST("renew/order")
        Observable<RenewResult> getRenewPostUrlNew(@Field("token") String token, @Field("name") String name,
                @Field("price") String price, @Field("quantity") String quantity, @Field("currency") String currency,
                @Field("code") String code, @Field("orderTime") String orderTime, @Field("sku") String sku,
                @Field("productName") String productName, @Field("ip") String ip, @Field("firstName") String firstName,
                @Field("lastName") String lastName, @Field("phone") String phone, @Field("address") String address,
                @Field("city") String city, @Field("postcode") String postcode, @Field("state") String state,
                @Field("country") String country, @Field("email") String email, @Field("cardNumber") String cardNumber,
                @Field("cvc") String cvc, @Field("expiryMonth") String expiryMonth, @Field("expiryYear") String expiryYear);
    }

    /**
     * Synchronized so that two first calls from different threads build only one instance. It
     * reads App.getContext(), so App.onCreate must already have run; Retrofit also rejects a base
     * URL whose path does not end in a slash.
     */
    private static synchronized RenewService service() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(RenewService.class);
        }
        return service;
    }

    /**
     * The returned Observable is cold: the request is made only when it is subscribed, and it is
     * made again for each subscriber.
     */
    public static Observable<RenewProductsNew> getRenewProductsByToken(String token) {
        return service().getRenewProductsByToken(token).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PublicKeyEntry> getKey(String token, String payment) {
        return service().getKey(token, payment).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<RenewResult> sendPaymentData(String stripeToken, String email, String name, Float amount,
            String currency, String activeCode, String orderNumber, String sku, String productName, String ip,
            String token, String gatewayType, String quantity, String payment) {
        return service().sendPaymentData(stripeToken, email, name, amount, currency, activeCode, orderNumber, sku,
                productName, ip, token, gatewayType, quantity, payment).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the whole card order in one form; the card number, CVC and expiry go as the strings
     * the caller passes.
     */
    public static Observable<RenewResult> getRenewPostUrlNew(String token, String name, String price, String quantity,
            String currency, String code, String orderTime, String sku, String productName, String ip, String firstName,
            String lastName, String phone, String address, String city, String postcode, String state, String country,
            String email, String cardNumber, String cvc, String expiryMonth, String expiryYear) {
        return service().getRenewPostUrlNew(token, name, price, quantity, currency, code, orderTime, sku, productName, ip,
                firstName, lastName, phone, address, city, postcode, state, country, email, cardNumber, cvc, expiryMonth,
                expiryYear).observeOn(AndroidSchedulers.mainThread());
    }
}
