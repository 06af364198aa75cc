/*
 * Declares an empty interface with no methods, which BaseConfigurator implements.
 */
package com.zaldatix.stk.abstracts;

public interface IConfigurator {

}
