/*
 * Callbacks for delivering loaded device JSON and forwarding arbitrary messages.
 */
package com.sydanor.app.Interface;

public interface HttpInterface {
    void loadDevComplete(String jsonDevs);
    void sendMsg(Object arg);
}
