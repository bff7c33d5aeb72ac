package com.easy.customer.models.datamodels;

/**
 * The address saved by SaveAddressResponse; no caller reads any of its fields.
 */
public class UserAddress {
}
