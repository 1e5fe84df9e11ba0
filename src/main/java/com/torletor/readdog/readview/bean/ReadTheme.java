/*
 * Holds one reader theme index; ThemeManager builds a list of these for the day themes.
 */
package com.torletor.readdog.readview.bean;

public class ReadTheme {
    public int theme;
}
