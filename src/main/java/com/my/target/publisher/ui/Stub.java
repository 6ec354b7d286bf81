/*
 * Declares an empty package-private class with no members.
 */
package com.my.target.publisher.ui;

class Stub {
}
