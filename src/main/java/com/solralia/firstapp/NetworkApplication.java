/*
 * Adds nothing of its own; all behaviour comes from MyApplicationClass.
 */
package com.solralia.firstapp;

public class NetworkApplication extends MyApplicationClass {
}
