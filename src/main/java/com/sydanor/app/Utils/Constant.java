/*
 * Holds one mutable global integer, DEVICE_FIRM, which starts at -1.
 */
package com.sydanor.app.Utils;

public class Constant {

      public static int DEVICE_FIRM = -1;


}
