/*
 * Lays out one button per product and reports focus, clicks and long clicks back to the owner
 * through OnAction, which must be set before the user reaches an item. setProductsNew rebuilds
 * every button from scratch, so calling it again with another currency reprices the whole list.
 * Each button captures its own position, product and price when it is built. getFocus moves focus
 * to the first button.
 */
package com.milenor.lxtream.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.milenor.lxtream.DB.Currency;
import com.milenor.lxtream.DB.ProductInfoNew;

import java.util.List;

/** The renewal products, one focusable item each, priced in the chosen currency. */
public class RenewGridView extends LinearLayout {
    private OnAction onAction;

    public interface OnAction {
        void onItemChange(int position);

        void onItemClick(int position, String productName, String psku, String pPrice, String cCurrency);

        void onItemLongClick(int position);
    }

    public RenewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAction(OnAction onAction) {
        this.onAction = onAction;
    }

    public void setProductsNew(List<ProductInfoNew> products, final String currency) {
        // The old buttons are removed first, so repeated calls don't stack items.
        removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            final int position = i;
            final ProductInfoNew product = products.get(i);
            final String price = priceIn(product, currency);
            Button item = new Button(getContext());
            item.setAllCaps(false);
            // Being focusable in touch mode lets the D-pad and requestFocus land on an item even
            // after touch input.
            item.setFocusableInTouchMode(true);
            // The name, validity and price go on three lines, for example QHDTV 3 months, then 3
            // months, then 29.99 USD.
            item.setText(product.produc_name + "\n" + product.produc_valid + " months\n" + price + " " + currency);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAction.onItemClick(position, product.produc_name, product.produc_sku, price, currency);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onAction.onItemLongClick(position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            item.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        onAction.onItemChange(position);
                    }
                }
            });
            addView(item);
        }
    }

    public void getFocus() {
        if (getChildCount() > 0) {
            getChildAt(0).requestFocus();
        }
    }

    /**
     * Returns the price of the first entry whose currency code matches exactly, or an empty string
     * when the product has no price in that currency.
     */
    private static String priceIn(ProductInfoNew product, String currency) {
        for (Currency c : product.price_by_currency) {
            if (c.currency.equals(currency)) {
                return c.price;
            }
        }
        return "";
    }
}
