package com.dalravik.russiandictionary.utility;

/**
 * One row of the dictionary table hdd: the English word e, its Russian meaning m, the meaning's
 * romanisation r, English synonyms o ("" when none) and the favourite flag fav ("1" or "0").
 */
public class DBTableWord {
    public int id;
    /**
     * Only o and fav get defaults on read, so e, m and r can be null.
     */
    public String e;
    public String m;
    public String r;
    public String o;
    public String fav;
}
