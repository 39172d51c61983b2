/*
 * Unchecked exception with no message or fields; its type alone marks the failure.
 */
package com.xd.intl.payment.exceptions;

public class NoPaymentCallbackException extends RuntimeException {
}
