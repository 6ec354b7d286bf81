package com.my.target.publisher.model.stats;

import com.my.target.publisher.util.CommonUtils;

/**
 * Holds a named monetary amount together with its preformatted text and a display symbol chosen
 * from the currency code.
 */
public final class Money {
    public Money(long id, long updatedAt, String name, String currency, double amount) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.name = name;
        this.currency = currency;
        this.formattedAmount = CommonUtils.numberFormat.format(amount);

        String symbol;

        // A switch on a String throws NullPointerException for null, so currency must be non-null;
        // only RUB and USD get a symbol, and every other code gets an empty one.
        switch (currency) {
            case "RUB":
                symbol = "\u20BD";
                break;
            case "USD":
                symbol = "$";
                break;
            default:
                symbol = "";
        }

        this.symbol = symbol;
    }

    public final long id;
    public final long updatedAt;
    public final String name;
    public final String currency;
    public final String symbol;
    public final String formattedAmount;
}
