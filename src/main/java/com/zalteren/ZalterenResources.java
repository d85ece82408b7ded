/*
 * Has no members, and its private constructor means it is never instantiated.
 */
package com.zalteren;

public final class ZalterenResources {
  private ZalterenResources() {}
}
