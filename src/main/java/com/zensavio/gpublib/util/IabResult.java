package com.zensavio.gpublib.util;

/**
 * The outcome of an in-app billing operation. AppBillingManager only keeps a field of this type.
 */
public class IabResult {
}
