/*
 * Stand-in for the old AdMob SDK, which no registry serves: a request that asks for nothing.
 */
package com.google.ads;

public class AdRequest {
}
