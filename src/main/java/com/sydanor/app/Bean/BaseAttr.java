/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.sydanor.app.Bean;

public class BaseAttr {
}
