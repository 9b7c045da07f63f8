/*
 * Declares an empty final class with no members.
 */
package com.bradavik.sanitas;

public final class Rzzz {
}
