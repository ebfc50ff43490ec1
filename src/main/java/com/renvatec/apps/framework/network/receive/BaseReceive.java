/*
 * Holds a command string and offers empty parse hooks for a message given either as JSON text or
 * as a JSONObject.
 */
package com.renvatec.apps.framework.network.receive;

import org.json.JSONObject;

/**
 * Base Receive
 */
public class BaseReceive {

    private String cmd;

    public void parseJsonToObject(String strCpMsg){

    }

    public void parseJsonToObject(JSONObject jbCpMsg){

    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
