package com.dalravik.russiandictionary.utility;

/**
 * Meaning type that the word lists create; none of them calls anything on it yet.
 */
public class MeanType {
}
