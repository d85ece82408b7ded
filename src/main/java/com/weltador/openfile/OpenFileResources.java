/*
 * Has no members, and its private constructor means it is never instantiated.
 */
package com.weltador.openfile;

public final class OpenFileResources {
  private OpenFileResources() {}
}
