package com.valtavel.wanbaowang.daili.ListViewDialog;

/**
 * Only the type of an unused field in the coupon list adapters; it has no members.
 */
public class SetHeight {
}
