/*
 * Declares an empty public class that holds no state and no behavior.
 */
package com.telsavo.limdesk;

public class Clients {
}
