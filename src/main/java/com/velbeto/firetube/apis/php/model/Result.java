/*
 * Carries one integer result field and has no behaviour of its own.
 */
package com.velbeto.firetube.apis.php.model;

public class Result {

    public int result;
}
