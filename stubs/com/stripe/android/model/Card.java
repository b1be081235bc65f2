/* Stand-in for the Stripe SDK (a billing service, not rebuilt here): a card and its local checks. */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String name;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Number (digits, Luhn), expiry (this month or later) and CVC (3 or 4 digits). */
    public boolean validateCard() {
        return number != null && number.matches("\\d{12,19}") && luhn(number)
                && expMonth != null && expYear != null && expMonth >= 1 && expMonth <= 12
                && expYear * 12 + expMonth >= thisMonth()
                && cvc != null && cvc.matches("\\d{3,4}");
    }

    private static int thisMonth() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }
}
