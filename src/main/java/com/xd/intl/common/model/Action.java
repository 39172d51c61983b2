package com.xd.intl.common.model;

/**
 * Base of the events sent through the payment subjects.
 */
public abstract class Action {
}
