/*
 * Declares an empty Test entity with no fields or methods.
 */
package com.dravilin.essentialword.Entities;

public class Test {
}
