package com.my.target.publisher.ui;

/**
 * Implementers supply refresh(); the interface declares nothing else.
 */
public interface Refreshable {
    void refresh();
}
