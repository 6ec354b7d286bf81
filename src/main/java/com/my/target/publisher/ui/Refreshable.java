package com.my.target.publisher.ui;

/**
 * Implementers supply onBackPressed(); the interface declares nothing else.
 */
public interface Refreshable {
    void onBackPressed();
}
