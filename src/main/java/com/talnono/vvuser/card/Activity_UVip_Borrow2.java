/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.talnono.vvuser.card;

public class Activity_UVip_Borrow2 {}
