/*
 * Stand-in for the Places SDK's LocationBias (the SDK answers from Google's servers, which this
 * host does not reach): an area that predictions near it are preferred for.
 */
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
