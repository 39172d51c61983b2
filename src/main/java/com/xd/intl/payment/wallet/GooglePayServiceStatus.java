/*
 * Declares an empty interface with no methods or constants.
 */
package com.xd.intl.payment.wallet;

public interface GooglePayServiceStatus {
}
