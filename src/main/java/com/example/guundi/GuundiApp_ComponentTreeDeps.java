/*
 * An empty class with no members, fields or behavior of its own.
 */
package com.example.guundi;

public final class GuundiApp_ComponentTreeDeps {
}
