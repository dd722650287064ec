/*
 * Holds the name of the table that DatabaseHelper creates and drops.
 */
package com.dalrino.benbenuser.database;

public class DBConfig {
    public static final String TABLENAME_HISTORY_LOCATION = "history_location";
}
