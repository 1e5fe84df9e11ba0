/*
 * Declares no members, so every field and method comes from Book.
 */
package com.torletor.readdog.entity;

public class GuessYouLike extends Book {
}
