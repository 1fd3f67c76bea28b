package com.lanridor.dailynutree;

/**
 * Gson target for the registration response; fields missing from the JSON keep 0 and null.
 */
public class RegisterResponseParser
{

    public int status;
    public String error_msg;

}
