/*
 * A Book with no extra fields, used as the item type of BookShelfAdapter.
 */
package com.torletor.readdog.entity;

public class BookHistory extends Book {
}
