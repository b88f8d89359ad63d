package com.zalralor.source;

/**
 * The on-device side of the sports data. The repository holds it but reads everything from the
 * network, so it keeps nothing yet.
 */
public class LocalDataSource {
}
