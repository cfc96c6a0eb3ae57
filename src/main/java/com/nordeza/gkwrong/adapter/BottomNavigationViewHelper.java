/*
 * Empty helper class with no fields or methods.
 */
package com.nordeza.gkwrong.adapter;

public class BottomNavigationViewHelper {
}
