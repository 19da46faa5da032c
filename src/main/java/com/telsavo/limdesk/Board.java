/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.telsavo.limdesk;

public class Board {
}
