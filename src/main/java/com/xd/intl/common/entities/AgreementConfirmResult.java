/*
 * Server answer to the agreement confirmation.
 */
package com.xd.intl.common.entities;

public class AgreementConfirmResult {
    public boolean success;
}
